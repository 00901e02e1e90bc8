/*
 * Builds the process's single LauncherCore in onCreate; core is readable anywhere but set only
 * here.
 */
package dralalio.launcher

import android.app.Application
import dralalio.launcher.core.LauncherCore

class LauncherApplication : Application() {
    lateinit var core: LauncherCore
        private set

    override fun onCreate() {
        super.onCreate()
        core = LauncherCore(this)
    }
}
