package dralalio.launcher.notification

import app.resources.NotificationKey

/**
 * The home side of the notification listener: it hands group and media changes to its listeners
 * (the home list).
 */
class NotificationManager : NotificationListener.NotificationHolder {
    interface ChangeListener {
        fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession)
        fun onGroupChanged(key: NotificationKey, isSummary: Boolean)
    }

    private val listeners = LinkedHashSet<ChangeListener>()

    fun addListener(listener: ChangeListener) {
        listeners += listener
    }

    override fun setStore(tracker: NotificationTracker) = Unit

    override fun update(controllers: MutableList<NotificationController>) = Unit

    override fun onGroupChanged(key: NotificationKey, topChanged: Boolean) = listeners.forEach { it.onGroupChanged(key, topChanged) }

    override fun onNotificationRemoved(track: MediaSessionTracker.SelectedSession) = listeners.forEach { it.onNotificationRemoved(track) }
}
