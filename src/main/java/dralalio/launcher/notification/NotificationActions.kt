package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import app.resources.BaseLauncherItem
import app.resources.ItemDiffTarget
import common.logError
import dralalio.launcher.core.LauncherCore

/** Opens notifications from the home list. */
class NotificationActions {
    /** Sends the notification's content intent; an auto-cancel notification is then cancelled. */
    fun open(core: LauncherCore, target: BaseLauncherItem, item: ItemDiffTarget, controller: NotificationController) {
        val notification = controller.notification.notification
        try {
            notification.contentIntent?.send()
        } catch (e: PendingIntent.CanceledException) {
            e.logError()
            return
        }
        if (notification.flags and Notification.FLAG_AUTO_CANCEL != 0) {
            NotificationListener.getInstance()?.cancelController(controller)
        }
    }
}
