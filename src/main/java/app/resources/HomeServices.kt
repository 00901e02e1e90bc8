package app.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.SharedPreferences
import android.os.UserHandle
import android.os.UserManager
import androidx.core.database.sqlite.transaction
import dralalio.launcher.core.ActivityHolder
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsStore
import java.lang.ref.WeakReference

/** Learns of changes to the apps the launcher lists. */
interface PackageChangeListener {
    fun onListChanged(freq: List<BaseWidgetItem>, recent: List<BaseWidgetItem>, full: List<BaseWidgetItem>) {}

    /** Apps were [added] or [updated], or [removed]. */
    fun onPackagesChanged(added: List<BaseWidgetItem>, updated: List<BaseWidgetItem>, removed: List<BaseWidgetItem>) {}
}

/** Told each clock tick, and when the launcher comes back to the front or leaves it. */
interface TickListener {
    fun refreshItems(tickBase: Long) {}
    fun onResumed() {}
    fun onSessionStarted(timestamp: Long) {}
    fun onWidgetsChanged() {}
}

/** The screens that are live, and whether each is shown. */
class ItemsHolder {
    private val items = LinkedHashMap<BaseLauncherItem, Boolean>()

    fun update(item: BaseLauncherItem, shown: Boolean) {
        items[item] = shown
    }

    fun remove(item: BaseLauncherItem) {
        items.remove(item)
    }
}

/**
 * The screens registered for launcher events, and who hears of app changes: it watches the
 * installed apps, keeps the apps table in step and tells its listeners.
 */
class ItemRegistry(private val core: LauncherCore) : LauncherApps.Callback() {
    private val items = LinkedHashSet<BaseLauncherItem>()
    private val listeners = LinkedHashSet<PackageChangeListener>()
    private val launcherApps get() = core.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    fun register(item: BaseLauncherItem) {
        items += item
        item.isDetached = false
    }

    fun unregister(item: BaseLauncherItem) {
        items -= item
        item.isDetached = true
    }

    fun addListener(listener: PackageChangeListener) {
        listeners += listener
    }

    fun onListChanged(freq: List<BaseWidgetItem>, recent: List<BaseWidgetItem>, full: List<BaseWidgetItem>) =
        listeners.forEach { it.onListChanged(freq, recent, full) }

    /** Records the apps installed now, then watches the installed apps. */
    fun start() {
        core.database.writableDatabase.transaction {
            for (app in installedApps()) core.database.appDao().insert(app.packageName(), app.userId().toLong())
        }
        launcherApps.registerCallback(this)
    }

    /** The launchable apps installed now, of every profile. */
    fun installedApps(): List<BaseWidgetItem> = core.users.users.flatMap { user ->
        items(launcherApps.getActivityList(null, user).map { it.applicationInfo.packageName }.distinct().toTypedArray(), user)
    }

    private fun items(packageNames: Array<out String>, user: UserHandle) =
        packageNames.map { BaseWidgetItem(core, NotificationKey(it, user), SpanSpec(1, 1)) }

    override fun onPackageAdded(packageName: String, user: UserHandle) {
        core.database.appDao().insert(packageName, core.users.serialOf(user))
        listeners.forEach { it.onPackagesChanged(items(arrayOf(packageName), user), emptyList(), emptyList()) }
    }

    override fun onPackageChanged(packageName: String, user: UserHandle) {
        listeners.forEach { it.onPackagesChanged(emptyList(), items(arrayOf(packageName), user), emptyList()) }
    }

    override fun onPackageRemoved(packageName: String, user: UserHandle) {
        core.database.appDao().remove(packageName, core.users.serialOf(user))
        listeners.forEach { it.onPackagesChanged(emptyList(), emptyList(), items(arrayOf(packageName), user)) }
    }

    override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
        listeners.forEach { it.onPackagesChanged(emptyList(), items(packageNames, user), emptyList()) }
    }

    override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
        listeners.forEach { it.onPackagesChanged(emptyList(), emptyList(), items(packageNames, user)) }
    }
}

/**
 * The home's lifecycle: hands clock ticks, resumes and pauses to its listeners, activity results
 * to its activity observer, and the current activity to who waits for one.
 */
class StateHolder(private val activities: ActivityHolder, val activityObserver: ActivityResultHost) {
    private val listeners = LinkedHashSet<TickListener>()
    private val waiting = ArrayList<(WeakReference<Activity>) -> Unit>()

    fun addListener(listener: TickListener) {
        listeners += listener
    }

    fun tick(tickBase: Long) = listeners.forEach { it.refreshItems(tickBase) }

    fun resume(activity: Activity) {
        listeners.forEach {
            it.onResumed()
            it.onSessionStarted(System.currentTimeMillis())
        }
        val observers = ArrayList(waiting)
        waiting.clear()
        observers.forEach { it(WeakReference(activity)) }
    }

    fun pause() = listeners.forEach { it.onWidgetsChanged() }

    /** Runs [block] with the current activity, or with the next one to resume. */
    fun observe(block: (WeakReference<Activity>) -> Unit) {
        val activity = activities.activity
        if (activity != null) block(WeakReference(activity)) else waiting += block
    }
}

/** The launcher's settings: a change of a floating-action-button action opens its screen. */
class SettingsHolder(private val preferences: SharedPreferences) {
    val settings: SettingsHolder get() = this

    /** How the scrollbar labels its sections (ScrollbarListener's styles). */
    val scrollbarStyle: Int get() = preferences.getInt("dralalio.launcher.key.SCROLLBAR_STYLE", 0)
    private val listeners = ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

    fun addOnChangeListener(helper: AdapterHelper) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key in FAB_KEYS) helper.onPreferenceChanged(key!!)
        }
        listeners += listener // the preferences hold their listeners weakly
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    companion object {
        private val FAB_KEYS = setOf("dralalio.launcher.key.FAB_TAP_ACTION", "dralalio.launcher.key.FAB_SWIPE_ACTION")
    }
}

/** The screen that the list's gestures act on. */
class Gestures {
    var screen: BaseLauncherItem? = null
        private set

    fun bind(item: BaseLauncherItem) {
        screen = item
    }
}

/** How far the list's rows were swiped, and the screen a swipe acts on. */
class SwipeState(private val core: LauncherCore) {
    var offset = 0
        private set

    fun update(dx: Int) {
        offset += dx
    }

    /** A swipe on the screen the list's gestures act on, once there is one. */
    fun swipe(): Swipe? = core.gestures.screen?.let { Swipe(it) }

    class Swipe(private val target: BaseLauncherItem) {
        fun target() = target
    }
}

/** Rebuilds list items whose app changed: the row is rebound in place. */
class ItemFactory {
    fun replace(core: LauncherCore, item: ListItem): ItemDiffTarget = item
}

/** Moves between screens: a new screen closes the dialog that was open. */
class Navigator(private val core: LauncherCore) {
    val router = Router()

    fun beginTransition() {
        core.dialogManager.current?.dismiss()
    }

    /** Carries out launcher actions that leave the home screen. */
    inner class Router {
        fun dispatch(action: LauncherAction) {
            if (action == LauncherAction.LAUNCH_SETTINGS) {
                core.context.startActivity(Intent(core.context, SettingsActivity::class.java).withNewTaskFlags(false))
            }
        }
    }
}

/** The launcher's stored choices: settings values and the items sections picked. */
class LauncherPreferences(val settingsStore: SettingsStore, private val saveSystem: SaveSystem) {
    fun saveItems(items: List<BaseWidgetItem>) = saveSystem.saveItems(LEISURE_ITEMS, items)

    /** The packages of the items saved, in order. */
    fun loadPackages() = saveSystem.loadPackages(LEISURE_ITEMS)

    private companion object {
        const val LEISURE_ITEMS = "dralalio.launcher.key.LEISURE_ITEMS"
    }
}

/** The device's users, by serial number. */
class Users(context: Context) {
    private val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    fun getUserHandle(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)

    /** The user profiles widgets are listed for. */
    val users: List<UserHandle> get() = userManager.userProfiles

    fun serialOf(user: UserHandle): Long = userManager.getSerialNumberForUser(user)
}

/** A notification's package and user serial number. */
class NotificationRef(val packageName: String, val userId: Long)

/** What the list tells its observers. */
interface AdapterEvent
