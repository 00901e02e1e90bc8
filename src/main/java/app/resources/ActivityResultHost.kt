package app.resources

import android.app.Activity
import android.content.Intent
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.ui.HomeActivity
import android.graphics.Typeface
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import android.content.Context

/**
 * Hands the results of activities the launcher started to who asked for them; the first
 * listener that takes a result ends its delivery.
 */
class ActivityResultHost(private val core: LauncherCore) {
    interface Listener {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
        fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean
    }

    private val listeners = LinkedHashSet<Listener>()
    private val resultListeners = LinkedHashSet<SettingsStore.ActivityResultListener>()
    val themeRepository = ThemeRepository(core)
    private val bridge get() = core.getActivityBridge()

    fun register(listener: Listener) {
        listeners += listener
    }

    fun addListener(listener: SettingsStore.ActivityResultListener) {
        resultListeners += listener
    }

    /** True when a listener took the result. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        bridge.dispatch(requestCode, resultCode, data)
        return resultListeners.any { it.onActivityResult(activity, requestCode, resultCode, data) } ||
                listeners.any { it.onActivityResult(activity, requestCode, resultCode, data) }
    }
}

enum class RestartMode { RECREATE_HOME_ACTIVITY }

/**
 * Applies a new look: the home activity is recreated with it, at once when it is in front, else
 * when it next resumes.
 */
class ThemeRepository(private val core: LauncherCore) {
    /** A recreation the home hasn't taken up yet: it was asked for while another activity was in front. */
    var homeRecreatePending = false

    fun dispatch(action: RestartMode) = restart(action)

    fun restart(mode: RestartMode) {
        when (mode) {
            RestartMode.RECREATE_HOME_ACTIVITY -> {
                val home = core.activityHolder.activity as? HomeActivity
                if (home == null) {
                    homeRecreatePending = true
                } else {
                    // After what is already queued, so an activity that is being recreated anyway is left alone.
                    home.window.decorView.post { if (!home.isDestroyed && !home.isFinishing) home.recreate() }
                }
            }
        }
    }
}

object FontLoader {
    /** The font resource [id]; the default typeface where the platform can't load it. */
    fun getFont(context: Context, id: Int): Typeface = ResourcesCompat.getFont(context, id) ?: Typeface.DEFAULT
}

object DebugLog {
    fun logInfo(error: Throwable) {
        Log.i("Launcher", error.toString())
    }
}
