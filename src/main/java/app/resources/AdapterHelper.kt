package app.resources

import common.ListItems
import android.os.Handler
import android.os.Looper
import android.view.View
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.notification.ExpandableNotificationItem
import dralalio.launcher.notification.MediaSessionTracker
import dralalio.launcher.notification.NotificationManager
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException

/**
 * Routes package, tick and notification callbacks into the shared adapter or into the current
 * screen state. initControllers must run before any transition, flush or preference callback,
 * because screenState and both controllers are lateinit.
 */
class AdapterHelper(private val app: LauncherCore):
    PackageChangeListener,
    TickListener,
    NotificationManager.ChangeListener {

    lateinit var screenState: BaseLauncherItem
        private set
    val adapter = ListItems(app)
    val touchHelper: androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback =
        ItemTouchCallback(0, 0, adapter)
    val listeners = SingleLiveEvent<AdapterEvent>()
    /**
     * While true, ordinary transitions are refused, and only a call with ignoreRepeat set still
     * goes through.
     */
    var suspended = false
    private var transitioning = false
    lateinit var fabController: FabController
        private set
    lateinit var dockController: DragController
        private set
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the keys gathered since the last flush; an empty list means no flush has been posted
     * yet.
     */
    private val pendingChanges = mutableListOf<NotificationKey>()

    init {
        app.itemRegistry.addListener(this)
    }

    fun initControllers() {
        screenState = HomeScreenState(app)
        fabController = FabController(app, adapter)
        dockController = DragController(app, fabController)

        app.stateHolder.addListener(this)
        app.settingsHolder.settings.addOnChangeListener(this)
    }

    /**
     * Reads screenState each time, so it throws if read before initControllers has set it.
     */
    val currentScreen get() = screenState.getKey()

    fun transitionTo(item: BaseLauncherItem, ignoreRepeat: Boolean = false): Boolean {
        val different = screenState.getKey() != item.getKey()
        // Groups as ignoreRepeat || (!suspended && different), so a forced call skips both the
        // suspension and the same-key checks; forceTransitionToFab while already on the fab screen
        // still swaps the state in again.
        if (ignoreRepeat || !suspended && different) {
            updateState(item)

            return true
        }

        return false
    }

    private fun updateState(item: BaseLauncherItem) {
        // Stops a transition from starting while the previous state is still being swapped out.
        // The flag is cleared before attach, so attach may itself start another transition without
        // failing this check.
        require(!transitioning) { "Updated screen during screen transition" }
        transitioning = true

        screenState.clearPendingRefresh()
        if (screenState.isAttachable()) {
            screenState.register()
        }

        screenState = item
        app.navigator.beginTransition()

        if (item.isAttachable()) {
            item.detach()
        }
        transitioning = false
        screenState.attach()
    }

    fun transitionToDock() = transitionTo(dockController)
    fun transitionToFab() = transitionTo(fabController)
    fun forceTransitionToFab() = transitionTo(fabController, true)

    fun onReady() {}

    fun transitionToHome(): Boolean {
        // Builds a new FolderSwitch on every call, so a repeat is detected only through getKey,
        // not by identity.
        val homeState = FolderSwitch(app, fabController)
        return transitionTo(homeState)
    }

    fun moveItem(
        positionStart: Int,
        positionEnd: Int,
    ) {
        adapter.moveItem(positionStart, positionEnd)
    }

    fun removeItem(position: Int) {
        adapter.removeItem(position)
    }

    fun relocateItem(sourcePosition: Int, destinationPosition: Int) {
        moveItem(sourcePosition, destinationPosition)
    }

    fun transitionToEditMode(): Boolean {
        return transitionTo(FavoritesTile(app, null))
    }

    fun canMoveItem(positionA: Int, positionB: Int): Boolean {
        // Short-circuits, so equal positions return false before positionB is used to index the
        // list.
        return positionA != positionB
                && app.dialogs.isReorderable(adapter.items[positionB])
                && screenState.canSwap(positionA, positionB)
    }

    fun isReorderable(item: ItemDiffTarget): Boolean = item is ToggleListItem && item.isVisible()

    fun notifyAllItemsChanged() {
        // Takes the item count from the screen state's own list, not from the adapter.
        adapter.notifyItemRangeChanged(0, screenState.getItemList().size)
    }

    fun matchesScreenState(item: BaseLauncherItem) = screenState == item

    fun isReadyForTransition(): Boolean {
        return screenState.isInParentScope()
    }

    fun canHandleView(view: View): Boolean{
        return screenState.canHandle(view)
    }

    fun addView(view: View) {
        screenState.onViewAttached(view)
    }

    fun removeView(view: View) {
        screenState.onViewDetached(view)
    }

    fun openEditMode() {
        OverlayHelper.showEditOverlay(app)
    }

    override fun onListChanged(
        freq: List<BaseWidgetItem>,
        recent: List<BaseWidgetItem>,
        full: List<BaseWidgetItem>
    ) {
        refreshAdapter()
    }

    fun addItems(items: List<ItemDiffTarget>, animate: Boolean) {
        adapter.addItems(items, animate)
    }

    /**
     * Removes nothing and touches every matching entry, not just the first. Each ToggleListItem
     * wrapping the same item gets refreshChecked and a partial rebind with payload 1.
     */
    internal fun removeMatchingItems(item: ToggleListItem) {
        val target = item.item
        val items = adapter.items
        for (i in items.indices) {
            val refresh = items[i]
            if (refresh !is ToggleListItem || refresh.item != target) continue

            refresh.refreshChecked()
            adapter.notifyItemChanged(i, 1)
        }
    }

    fun refreshAdapter() {
        adapter.refresh()
    }

    override fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession) {}
    override fun onResumed() {}
    override fun refreshItems(tickBase: Long) {
        refreshTimedItems(tickBase)
    }

    private fun refreshTimedItems(tickBase: Long) {
        // Rebinds, with payload 3, only expandable notification rows whose tracker reports a
        // refresh due for this tick; every other row is left alone.
        adapter.items.forEachIndexed { i, item ->
            if (item !is ExpandableNotificationItem ||
                !item.tracker.isRefreshDue(tickBase)
            ) { return@forEachIndexed }

            adapter.notifyItemChanged(i, 3)
        }
    }

    // Collects changed keys and hands them to the controllers in one pass on the main thread.
    override fun onGroupChanged(key: NotificationKey, isSummary: Boolean) {
        // Drops non-summary changes without queuing them.
        if (!isSummary) return

        // Posts only on the first key of a batch, so each batch gets one flush. Three summary
        // changes arriving before the main loop runs give one post that hands all three keys to
        // both controllers.
        if (pendingChanges.isEmpty()) {
            handler.post(flushRunnable)
        }

        pendingChanges.add(key)
    }

    private val flushRunnable = object: Runnable {
        override fun run() {
            fabController.refreshItemsFor(pendingChanges)
            dockController.refreshItemsFor(pendingChanges)
            // Clears the list only after both controllers have read it, and this lets the next
            // change post a new flush.
            pendingChanges.clear()
        }
    }

    fun onPreferenceChanged(preferenceKey: String) {
        // Throws SwitchCaseException for any other key before a transition is tried.
        val item = when(preferenceKey) {
            "dralalio.launcher.key.FAB_TAP_ACTION" -> fabController.tapAction
            "dralalio.launcher.key.FAB_SWIPE_ACTION" -> fabController.swipeAction
            else -> throw SwitchCaseException(preferenceKey)
        }

        // Goes through transitionTo, so it is ignored while suspended or when the action screen's
        // key matches the current one.
        transitionTo(ActionScreen(app, preferenceKey, item))
    }

    // Binds only the first item that is not a spacer, then stops.
    fun bindItemsFrom(itemProvider: ItemProvider) {
        run {
            adapter.items.forEachIndexed { i, item ->
                if (item is SpacerItem) return@forEachIndexed

                // A null from the provider leaves run and ends the method without binding
                // anything.
                val providerItem = itemProvider.getItem(i) ?: return@run

                item.onBindView(providerItem, providerItem.itemView)
                return
            }
        }
    }

    fun moveItems(sourcePosition: Int, destinationPosition: Int) {
        adapter.notifyItemRangeChanged(sourcePosition, destinationPosition)
    }
}
