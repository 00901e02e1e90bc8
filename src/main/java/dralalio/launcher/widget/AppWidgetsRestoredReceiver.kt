package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver for android.appwidget.action.APPWIDGET_HOST_RESTORED.
 *
 * Only the action is checked; nothing else is done here.
 */
class AppWidgetsRestoredReceiver : BroadcastReceiver() {

    /**
     * Runs on the main thread, so any work added here must stay short or be handed off.
     */
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        if (AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED != intent.action) {
            return
        }
    }
}
