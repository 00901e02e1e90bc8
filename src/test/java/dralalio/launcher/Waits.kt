/*
 * Test helpers shared by the launcher's Robolectric tests. idleUntil pumps the main looper while
 * other threads finish, and addLaunchableApp registers a package with the shadowed LauncherApps so
 * that it is listed as launchable.
 */
package dralalio.launcher

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Runs the main looper until [done] holds, while work on other dispatchers finishes; 5 s at most. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked before the deadline, so one met on the last pass still counts;
        // idleUntil { true } runs the looper exactly once.
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        // The short sleep lets work on other threads progress between passes.
        Thread.sleep(5)
    }
}

/** Installs [packageName] as an app with a launcher activity for [user], named [label], as LauncherApps lists it. */
fun addLaunchableApp(context: Context, packageName: String, user: UserHandle = Process.myUserHandle(), label: String? = null) {
    val activity = ActivityInfo().apply {
        this.packageName = packageName
        name = "$packageName.Main"
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
        }
    }
    val apps = shadowOf(context.getSystemService(LauncherApps::class.java))
    // LauncherActivityInfo is built by reflection from the context and a
    // LauncherActivityInfoInternal that wraps the activity and user.
    apps.addActivity(user, ReflectionHelpers.callConstructor(
        LauncherActivityInfo::class.java, ClassParameter.from(Context::class.java, context),
        ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0L), user))))
    // The same ApplicationInfo is also registered for the package, so lookups by package name
    // match the activity's label.
    apps.addApplicationInfo(user, packageName, activity.applicationInfo)
}
