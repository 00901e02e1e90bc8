package dralalio.launcher.notification

import app.resources.NotificationKey

/** Where the launcher hears of notification changes. */
class NotificationManager {
    interface ChangeListener {
        fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession)
        fun onGroupChanged(key: NotificationKey, isSummary: Boolean)
    }
}
