/*
 * Abstract base for one launcher item, identified by its key and holding the list of
 * ItemDiffTarget entries and scrollbar sections that subclasses fill through setItems and
 * setDecorations. attach hands that list to the dialog controller, and refreshItemsFor rebuilds
 * entries in place, notifying the controller's adapter only while this item is the one the
 * controller matches. register cancels the item's coroutine scope and removes the item from the
 * launcher's holder and registry. Selection and parent scope are both decided by asking the
 * controller to match a screen state.
 */
package app.resources

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.Scrollbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.SupervisorJob
import java.util.Objects

abstract class BaseLauncherItem protected constructor(
        private val launcher: LauncherCore,
        private val key: ItemKey, events: Array<Int>,
        private val parent: BaseLauncherItem?
) : EventListenerBase(events), ScreenMetrics.LayoutListener {

    open val extras: ToolbarState? = null

    /**
     * The SupervisorJob's parent is the launcher's Job, so cancelling the launcher cancels this
     * scope, while one failing child coroutine does not cancel its siblings; work runs on the main
     * dispatcher.
     */
    private val scope = CoroutineScope(
            SupervisorJob(launcher.coroutineContext[Job])
                    + Dispatchers.Main)
    private val controller = launcher.dialogs

    private var enabled: Boolean = false
    /**
     * Set by markPendingRefresh and cleared by clearPendingRefresh; subclasses read it through
     * isPendingRefresh.
     */
    private var pendingRefresh: Boolean = false

    private var items: MutableList<ItemDiffTarget> = ArrayList(0)
    private var decorations: List<Scrollbar.SectionEntry> = emptyList()

    open val isEnabled: Boolean get() = enabled

    open val factory: Factory? = null

    protected val isPendingRefresh: Boolean get() = pendingRefresh

    open fun isAttachable(): Boolean = true

    open fun isSwipeable(): Boolean = false

    protected open fun isTransitionAllowed(): Boolean = false

    /**
     * With a parent, true when the controller matches the parent's screen state; without one, true
     * only when the current screen is FAB.
     */
    open fun isInParentScope(): Boolean = parent?.let { controller.matchesScreenState(it) }
            ?: (controller.currentScreen == ScreenState.FAB)

    fun isInSelection(): Boolean = controller.matchesScreenState(this)

    open fun canSwap(firstPosition: Int, secondPosition: Int): Boolean = false

    /**
     * The scope is cancelled first and never recreated, so coroutines launched through getScope
     * afterwards are cancelled at once; the item is then dropped from the holder and the registry.
     */
    open fun register() {
        scope.cancel("AQb/wh61duYceEYBbp8[$key] KQL52A+yavEr")
        launcher.itemsHolder.remove(this)
        launcher.itemRegistry.unregister(this)
    }

    /**
     * Clears any scrollbar selection first, then binds gestures, then passes the current list
     * itself to the controller.
     */
    open fun attach() {
        clearSelection()
        launcher.gestures.bind(this)
        controller.addItems(items, true)
    }

    protected fun clearSelection() {
        // Does nothing unless the controller currently matches this item.
        if (!isInSelection()) return
        launcher.scrollbarController.remove(this)
    }

    open fun detach() {
        if (!isDetached) {
            launcher.itemRegistry.register(this)
        }
        launcher.itemsHolder.update(this, false)
    }

    open fun clearPendingRefresh() {
        pendingRefresh = false
    }

    fun markPendingRefresh() {
        pendingRefresh = true
    }

    // Rebuilds the list items whose id is in [changed]; the controller is told while selected.
    fun refreshItemsFor(changed: List<ItemId>) {
        // Read once, so every notification in the loop uses the same selection state.
        val isInSelection = isInSelection()
        // The size is taken at loop start and entries are replaced by index, so the list length
        // must not change while the loop runs.
        repeat(items.size) { index ->
            val item = items[index]
            // Only ListItem entries whose id is in changed are replaced. Example: items with ids
            // A, B, C and changed [B] replaces index 1 and, when selected, notifies position 1
            // only.
            if (item is ListItem && changed.contains(item.entry.id)) {
                items[index] = launcher.itemFactory.replace(launcher, item)
                if (isInSelection) {
                    controller.adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later replacements by refreshItemsFor show up in that
     * list.
     */
    protected fun setItems(items: MutableList<ItemDiffTarget>) {
        this.items = items
    }

    protected fun setDecorations(value: List<Scrollbar.SectionEntry>) {
        decorations = value
    }

    open fun onViewAttached(view: View) {}

    open fun onViewDetached(view: View) {}

    open fun onViewLongPressed(view: View): Boolean = false

    override fun onLayoutChange(value: ScreenMetrics) {}

    protected fun getScope() = scope

    protected fun getController() = controller

    protected fun getItems() = items

    /**
     * Public access to the same mutable list that getItems returns.
     */
    fun getItemList() = items

    fun getDecorations() = decorations

    protected fun getLauncher() = launcher

    fun getKey() = key

    protected fun getContext(): Context = launcher.context

    override fun toString(): String = "AQb/wh61duYceEYBbp8[$key]"

    override fun hashCode(): Int = Objects.hash(key)

    /**
     * Two items are equal only when both are BaseLauncherItem instances holding the very same key
     * instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BaseLauncherItem
                && key === other.key
    }
}
