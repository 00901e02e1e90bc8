/*
 * Builds every launcher service in one pass as its properties initialize from top to bottom, so
 * each initializer may use only the properties above it. Several services start work right away:
 * purchases refresh, the item registry starts and the app manager sets up widgets. It registers
 * activity lifecycle and configuration callbacks on the Application and launches home refreshes on
 * its main scope. Many members can be reached under more than one name, since the aliases and
 * getter functions return the same instances as the properties.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.resources.ActivityResultHost
import app.resources.HomeScreen
import app.resources.ThemingManager
import app.resources.ActivityBridge
import app.resources.AdapterHelper
import app.resources.LocationServicesState
import app.resources.PermissionManager
import app.resources.WeatherManager
import app.resources.WeatherModule
import app.resources.WeatherProvider
import dralalio.launcher.text.FontManager
import app.resources.AppManager
import app.resources.LauncherPreferences
import app.resources.WidgetHost
import common.ShortcutRepository
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.settings.SettingsStore
import dralalio.launcher.shortcut.IconProvider
import dralalio.launcher.shortcut.ShortcutDataSource
import app.resources.AnalyticsTracker
import app.resources.FavoritesLayout
import app.resources.Gestures
import app.resources.ItemFactory
import app.resources.ItemRegistry
import app.resources.ItemsHolder
import app.resources.Navigator
import app.resources.SettingsHolder
import app.resources.StateHolder
import app.resources.SwipeState
import app.resources.Users
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.notification.NotificationActions
import dralalio.launcher.notification.MediaSessionTracker
import dralalio.launcher.notification.NotificationManager
import app.resources.NotificationKey
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.widget.HomeUi
import dralalio.launcher.widget.HomeWidgetSlot
import dralalio.launcher.widget.OptionsMenu
import dralalio.launcher.widget.Tiles
import dralalio.launcher.widget.UiState
import dralalio.launcher.widget.WidgetManager
import dralalio.launcher.purchase.PurchaseManager

/**
 * The launcher's object graph, created once by [dralalio.launcher.LauncherApplication]. It is a
 * coroutine scope on the main thread that lives as long as the process.
 */
class LauncherCore(context: Context) : CoroutineScope by MainScope() {
    /**
     * The casts to Application below depend on this being the application context.
     */
    val context: Context = context.applicationContext

    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context)

    val database = LauncherDatabase(this.context)

    /**
     * It is registered during construction, so every activity created after the application starts
     * updates the foremost activity.
     */
    val activityHolder = ActivityHolder().also {
        (this.context as Application).registerActivityLifecycleCallbacks(it)
    }

    val dialogManager = DialogManager(this)

    val purchaseManager = PurchaseManager(this.context, database.purchaseDao, this).also { it.refresh() }

    val users = Users(this.context)
    val itemsHolder = ItemsHolder()
    val itemRegistry = ItemRegistry(this).also { it.start() }
    val gestures = Gestures()
    val scrollbarController = ScrollbarController()
    val itemFactory = ItemFactory()
    val resultHost = ActivityResultHost(this)
    /**
     * Both arguments must be declared above, since initializers run in declaration order.
     */
    val stateHolder = StateHolder(activityHolder, resultHost)
    val lifecycle get() = stateHolder
    val userProfiles get() = users
    /**
     * prefs wraps preferences, and home settings such as the home item are reached through it.
     */
    val prefs = AnalyticsTracker(preferences)
    val tiles = Tiles()
    val ui = HomeUi(this)
    val optionsMenu = OptionsMenu(this)
    private val uiState = UiState(this)
    fun uiState() = uiState
    val settingsHolder = SettingsHolder(preferences)
    val navigator = Navigator(this)

    val gridState = FavoritesLayout(this.context, preferences)

    /** The home list and its screens. */
    val dialogs = AdapterHelper(this)

    /** The home side of the notification listener: it tells the home list of changes, and the home shows them. */
    val notificationManager = NotificationManager().also {
        // The home list hears notification changes first, in the order the listeners are added;
        // dialogs is declared above this line so that it already exists here.
        it.addListener(dialogs)
        it.addListener(object : NotificationManager.ChangeListener {
            // After the change is done: a new queue tells of itself before the tracker holds it.
            override fun onGroupChanged(key: NotificationKey, isSummary: Boolean) {
                // launch posts the refresh to the main dispatcher instead of running it inside the
                // callback.
                launch { ui.homeView.refresh() }
            }
            override fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession) = Unit
        })
    }
    private val swipeState = SwipeState(this)
    private val actions = NotificationActions()

    fun state() = swipeState
    fun actions() = actions

    fun context(): Context = context

    /** The home's widgets: adding, showing and removing them. */
    val widgetHost = WidgetManager.create(this)
    val homeWidgetSlot = HomeWidgetSlot(this)

    val saveSystem = SaveSystem(preferences)
    /**
     * saveSystem has to be initialized before this line because the preferences wrapper takes it.
     */
    val dependencies = Dependencies(LauncherPreferences(SettingsStore(preferences), saveSystem))
    val settings get() = settingsHolder
    val services = Services(IconProvider(this.context))
    val controllers = Controllers(ShortcutRepository(this))
    val shortcutDataSource = ShortcutDataSource(this)

    /**
     * WeatherProvider reads weatherManager only when its weather is calculated, and weatherManager
     * is assigned further down, so nothing here may fetch weather during construction.
     */
    val weatherModule = WeatherModule(WeatherProvider(this))
    private val activityBridge = ActivityBridge(this)
    private val locationServices = LocationServicesState(this.context)
    /**
     * Permission requests go through activityHolder's current activity, and the answer is GRANTED
     * at once or DENIED when no activity is held.
     */
    private val permissionManager = PermissionManager(this)

    fun getActivityBridge() = activityBridge
    fun getLocationServices() = locationServices
    fun getPermissionManager() = permissionManager

    val fontManager = FontManager(this, this.context, preferences, purchaseManager, resultHost)

    /**
     * Listeners are kept in the order added and are never removed.
     */
    private val themeListeners = ArrayList<ThemeChangeListener>()

    fun addThemeChangeListener(listener: ThemeChangeListener) {
        themeListeners += listener
    }

    val homeScreen = HomeScreen(resultHost.themeRepository)

    /** The launcher's theme, from the night mode settings and the wallpaper. */
    val theming = ThemingManager.create(this)

    /**
     * This block runs at its place in the order, after theming and before weatherManager and
     * appManager. Only the night bits of uiMode are compared: switching from NIGHT_NO to NIGHT_YES
     * notifies every listener once, while a rotation that keeps the same night mode notifies none.
     */
    init {
        // The system's night mode switching is a theme change.
        var nightMode = this.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        (this.context as Application).registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val mode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (mode != nightMode) {
                    nightMode = mode
                    themeListeners.forEach { it.onThemeChanged() }
                }
            }

            // Low memory is ignored.
            @Deprecated("Deprecated in Java")
            override fun onLowMemory() = Unit
        })
    }

    /** The weather settings and location. */
    val weatherManager = WeatherManager(this)

    /** The installed apps and the widgets the app list adds. */
    val appManager = AppManager(this, WidgetHost(this)).also { it.initWidgets() }

    fun appContext(): Context = context
    fun sharedPreferences(): SharedPreferences = preferences
    fun saveSystem() = saveSystem
    fun activityHolder() = activityHolder
    fun purchases() = purchaseManager
    fun dialogManager() = dialogManager
    fun database() = database
    /**
     * The item registry under another name.
     */
    fun packageMonitor() = itemRegistry

    /**
     * Plain holders grouping services for callers.
     */
    class Dependencies(val preferences: LauncherPreferences)
    class Services(val iconProvider: IconProvider)
    class Controllers(val shortcutRepo: ShortcutRepository)
}
