/*
 * Keeps a copy of the active media sessions this notification listener may see. When a
 * notification is removed, it finds the session of the same package and passes it to the attached
 * listener. start registers the service as the sessions-changed listener and loads the current
 * list; the service must implement MediaSessionManager.OnActiveSessionsChangedListener, or the
 * cast fails.
 */
package dralalio.launcher.notification

import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.service.notification.NotificationListenerService
import common.logError

/**
 * The media sessions playing beside the notifications: when a media app's notification goes,
 * the holder is told of its session.
 */
class MediaSessionWatcher(private val service: NotificationListenerService) {
    interface Listener {
        fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession)
    }

    private var listener: Listener? = null
    var sessions: List<MediaController> = emptyList()
        private set
    private val sessionManager get() = service.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager

    fun start() {
        val component = NotificationListener.componentName(service)
        try {
            sessionManager.addOnActiveSessionsChangedListener(service as MediaSessionManager.OnActiveSessionsChangedListener, component)
            setSessions(sessionManager.getActiveSessions(component))
        } catch (e: SecurityException) {
            e.logError()
        }
    }

    fun clear() {
        sessionManager.removeOnActiveSessionsChangedListener(service as MediaSessionManager.OnActiveSessionsChangedListener)
        sessions = emptyList()
    }

    fun setSessions(sessions: List<MediaController>) {
        this.sessions = ArrayList(sessions)
    }

    fun attach(holder: Listener?) {
        listener = holder
    }

    fun update(controller: NotificationController, added: Boolean) {
        if (added) return
        // Only the first session whose package matches is reported; added notifications, and
        // packages with no session, are ignored.
        val session = sessions.firstOrNull { it.packageName == controller.notification.packageName } ?: return
        listener?.onNotificationRemoved(MediaSessionTracker.SelectedSession(session))
    }
}
