package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import dralalio.launcher.LauncherApplication
import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The launcher's activities: each is a coroutine scope on the main thread, cancelled when the
 * activity is destroyed.
 */
abstract class LauncherActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    val core: LauncherCore get() = (application as LauncherApplication).core

    /** Closes the screen this activity shows. */
    open fun closeScreen() {
        finish()
    }

    /** Permission answers go to the launcher's PermissionManager, whichever of its activities asked. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        core.getPermissionManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}

typealias BaseActivity = LauncherActivity
