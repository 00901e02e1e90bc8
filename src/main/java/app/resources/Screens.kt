package app.resources

import common.ListItems
import android.os.Bundle
import android.view.View
import dralalio.launcher.scrollbar.ScrollbarConfig
import kotlinx.coroutines.launch
import app.resources.WeatherManager.Companion.formatTemperature
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.celsiusToFahrenheit
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.widget.ResizableWidgetItem
import dralalio.launcher.widget.WidgetItem

/** The home list's screens, each known by one key. */
enum class ScreenState { HOME, SEARCH, FAB, DOCK, EDIT, ACTION, WIDGETS, SHORTCUTS, SECTION }

typealias ItemKey = ScreenState

/**
 * Listens for the [events] it was made for: the ids of the views it handles. Detached once its
 * registry drops it.
 */
abstract class EventListenerBase(private val events: Array<Int>) {
    var isDetached = false

    fun canHandle(view: View): Boolean = view.id in events
}

/** The size of the launcher's window. */
class ScreenMetrics(val width: Int, val height: Int) {
    interface LayoutListener {
        fun onLayoutChange(value: ScreenMetrics)
    }
}

/** Makes the items a screen shows. */
interface Factory

/**
 * The home screen the launcher starts on: it shows the home widget, if there is one, the weather
 * while it is on, then the notification at the top of each app's queue.
 */
class HomeScreenState(private val app: LauncherCore) : BaseLauncherItem(app, ScreenState.HOME, emptyArray(), null) {
    override fun attach() {
        reload()
        super.attach()
    }

    /** Takes up the home widget as it is now. */
    fun reload() {
        val widget = app.prefs.homeSettings.homeItem as? ResizableWidgetItem
        val notifications = NotificationListener.getInstance()?.tracker?.getGroups().orEmpty().mapNotNull { it.top }.map {
            NotificationItem(app, it, app.notificationManager, ItemAdapter.NOTIFICATION, false, it.isSwipeable(app, false))
        }
        setItems((listOfNotNull<ItemDiffTarget>(widget?.let { WidgetItem(app, it, 0) }, weatherItem()) + notifications).toMutableList())
    }

    /**
     * The weather row, while the weather is on and has a place: the current temperature in the
     * chosen units and the description, or the word "Weather" until data has come. A tap fetches
     * the weather again.
     */
    private fun weatherItem(): TitledItem? {
        val weather = app.weatherManager
        if (!weather.isWeatherEnabled || weather.savedLocation == null) return null
        val data = app.weatherModule.weather.getWeatherData()
        val temperature = data?.temperatureCelsius?.toFloat()?.let { if (weather.usesMetricUnits) it else it.celsiusToFahrenheit() }
        return TitledItem(app, title = temperature?.formatTemperature() ?: app.context.getString(R.string.weather),
            subtitle = data?.description, onClick = { WeatherRefreshAction(app, it) })
    }
}

/**
 * The floating action button's screen: it lists what a tap and a swipe on the button do.
 */
class FabController(app: LauncherCore, @Suppress("UNUSED_PARAMETER") adapter: ListItems) :
    BaseLauncherItem(app, ScreenState.FAB, emptyArray(), null) {
    lateinit var tapAction: ItemDiffTarget
        private set
    lateinit var swipeAction: ItemDiffTarget
        private set

    init {
        readActions()
    }

    /** Shown with the actions as they are set now. */
    override fun attach() {
        readActions()
        super.attach()
    }

    private fun readActions() {
        tapAction = actionItem(R.string.fab_tap_action, "dralalio.launcher.key.FAB_TAP_ACTION")
        swipeAction = actionItem(R.string.fab_swipe_action, "dralalio.launcher.key.FAB_SWIPE_ACTION")
        setItems(mutableListOf(tapAction, swipeAction))
    }

    private fun actionItem(title: Int, key: String) =
        TitledItem(getLauncher(), title, subtitle = getLauncher().preferences.getString(key, null))
}

/** The dock, dragged out of the floating action button's screen. */
class DragController(app: LauncherCore, fab: FabController) : BaseLauncherItem(app, ScreenState.DOCK, emptyArray(), fab)

/** The search screen. */
class FolderSwitch(app: LauncherCore, fab: FabController) : BaseLauncherItem(app, ScreenState.SEARCH, emptyArray(), fab)

/** Edit mode, where the items may be reordered. */
class FavoritesTile(app: LauncherCore, parent: BaseLauncherItem?) : BaseLauncherItem(app, ScreenState.EDIT, emptyArray(), parent) {
    override fun canSwap(firstPosition: Int, secondPosition: Int): Boolean = true
}

/** The setting of one floating-action-button action, [preferenceKey], shown as [item]. */
class ActionScreen(app: LauncherCore, val preferenceKey: String, item: ItemDiffTarget) :
    BaseLauncherItem(app, ScreenState.ACTION, emptyArray(), null) {
    init {
        setItems(mutableListOf(item))
    }
}

/** A settings [section]'s rows, on the home list. */
class SectionScreen(app: LauncherCore, section: SettingsSection) : BaseLauncherItem(app, ScreenState.SECTION, emptyArray(), null) {
    init {
        setItems(section.createItems().toMutableList())
    }
}

object OverlayHelper {
    /** Opens the edit overlay: the list switches to edit mode. */
    fun showEditOverlay(app: LauncherCore) {
        app.dialogs.transitionToEditMode()
    }
}

/** Where a list screen is shown. */
enum class UiContext(val key: ItemKey) {
    WIDGET_PREVIEW_SECONDARY(ScreenState.WIDGETS),
    SHORTCUT_PREVIEW(ScreenState.SHORTCUTS)
}

/**
 * A screen whose items are built off the main thread when it is shown, under a title.
 */
abstract class ListScreen(launcher: LauncherCore, uiContext: UiContext, events: Array<Int>) :
    BaseLauncherItem(launcher, uiContext.key, events, null) {

    override val extras: ToolbarState? get() = createTitle()

    abstract fun createTitle(): ToolbarState

    /** Builds the items and scrollbar sections. */
    abstract suspend fun updateHsiListAndScrollbarAsync()

    override fun attach() {
        getScope().launch {
            updateHsiListAndScrollbarAsync()
            super.attach()
        }
    }
}

/** A screen that shows one bound view of [viewType]. */
abstract class ViewScreen(launcher: LauncherCore, val viewType: Int) :
    BaseLauncherItem(launcher, ScreenState.WIDGETS, emptyArray(), null) {
    open var scrollbar: ScrollbarConfig = ScrollbarConfig.default()

    abstract fun bindView(launcher: LauncherCore, view: View, target: ItemDiffTarget, payloads: Bundle?)
}

/** Space at the top of a list, [height] pixels tall. */
class HeaderItem(launcher: LauncherCore, val height: Int) : ItemDiffTarget(launcher, SpacerItem.VIEW_TYPE) {
    override fun bind(holder: ItemAdapter.ItemViewHolder) {
        holder.itemView.minimumHeight = height
    }
}
