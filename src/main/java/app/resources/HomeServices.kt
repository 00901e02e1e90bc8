package app.resources

import android.content.Context
import android.content.SharedPreferences
import android.os.UserHandle
import android.os.UserManager
import dralalio.launcher.core.LauncherCore

/** Learns of changes to the apps the launcher lists. */
interface PackageChangeListener {
    fun onListChanged(freq: List<BaseWidgetItem>, recent: List<BaseWidgetItem>, full: List<BaseWidgetItem>) {}
}

/** Told each clock tick, and when the launcher comes back to the front. */
interface TickListener {
    fun refreshItems(tickBase: Long)
    fun onResumed()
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

/** The screens registered for launcher events, and who hears of app list changes. */
class ItemRegistry {
    private val items = LinkedHashSet<BaseLauncherItem>()
    private val listeners = LinkedHashSet<PackageChangeListener>()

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
}

/** Hands clock ticks and resumes to its listeners. */
class StateHolder {
    private val listeners = LinkedHashSet<TickListener>()

    fun addListener(listener: TickListener) {
        listeners += listener
    }

    fun tick(tickBase: Long) = listeners.forEach { it.refreshItems(tickBase) }

    fun resume() = listeners.forEach { it.onResumed() }
}

/** The launcher's settings: a change of a floating-action-button action opens its screen. */
class SettingsHolder(private val preferences: SharedPreferences) {
    val settings: SettingsHolder get() = this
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
    fun beginTransition() {
        core.dialogManager.current?.dismiss()
    }
}

/** The device's users, by serial number. */
class Users(context: Context) {
    private val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    fun getUserHandle(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)
}

/** A notification's package and user serial number. */
class NotificationRef(val packageName: String, val userId: Long)

/** What the list tells its observers. */
interface AdapterEvent
