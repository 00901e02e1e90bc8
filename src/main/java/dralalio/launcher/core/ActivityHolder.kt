package dralalio.launcher.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import dralalio.launcher.ui.LauncherActivity
import java.lang.ref.WeakReference

/**
 * Keeps the launcher's foremost activity: the one last created or resumed, until it is destroyed.
 */
class ActivityHolder : Application.ActivityLifecycleCallbacks {
    private var reference = WeakReference<Activity>(null)

    val activity: Activity? get() = reference.get()

    /** Runs [action] with the foremost activity when it is one of the launcher's. */
    fun runOnActivity(action: (WeakReference<LauncherActivity>) -> Unit) {
        (activity as? LauncherActivity)?.let { action(WeakReference(it)) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        reference = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        reference = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (reference.get() === activity) reference.clear()
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
