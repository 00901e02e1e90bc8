/*
 * Pulls down the notification shade through reflection and reads the power saver state.
 */
package dralalio.launcher.util

import android.content.Context
import android.os.PowerManager
import app.resources.Logger

object PendingState {
    /** Pulls down the notification shade (the status bar service's expandNotificationsPanel). */
    fun expandNotifications(context: Context) {
        try {
            // A missing status bar service ends the call quietly.
            val statusBar = context.getSystemService("statusbar") ?: return
            statusBar.javaClass.getMethod("expandNotificationsPanel").invoke(statusBar)
        } catch (e: ReflectiveOperationException) {
            // A reflective failure is logged, never thrown.
            Logger.log(context, e, "Can't expand the notification shade")
        }
    }

    fun isPowerSaveMode(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
}
