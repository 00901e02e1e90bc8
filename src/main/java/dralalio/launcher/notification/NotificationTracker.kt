package dralalio.launcher.notification

import app.resources.NotificationKey

/** The queues its groups report to, and the one listener they tell. */
open class NotificationGroupRegistry {
    interface GroupListener {
        fun onGroupChanged(key: NotificationKey, topChanged: Boolean)
    }

    var listener: GroupListener? = null
        protected set
}

/**
 * The posted notifications, one queue per app and user.
 */
class NotificationTracker : NotificationGroupRegistry() {
    interface Listener : GroupListener

    private val groups = LinkedHashMap<NotificationKey, NotificationQueue>()

    fun add(controller: NotificationController) {
        val queue = groups[controller.groupKey]
        if (queue == null) groups[controller.groupKey] = NotificationQueue(controller, controller.groupKey, this)
        else queue.add(controller)
    }

    fun remove(controller: NotificationController) {
        val queue = groups[controller.groupKey] ?: return
        queue.remove(controller)
        if (queue.actions.isEmpty()) groups.remove(controller.groupKey)
    }

    fun clear() {
        groups.values.forEach { it.clear() }
        groups.clear()
    }

    /** Tells [holder] from now on, and of what changed while nobody listened. */
    fun attach(holder: Listener?) {
        listener = holder
        if (holder != null) groups.values.forEach { it.flushPending(holder) }
    }

    internal fun getGroup(key: NotificationKey): NotificationQueue? = groups[key]

    internal fun getGroups(): Collection<NotificationQueue> = ArrayList(groups.values)
}
