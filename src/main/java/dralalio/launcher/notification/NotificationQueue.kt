package dralalio.launcher.notification

import app.resources.NotificationKey

/**
 * Stores all notifications sharing a [NotificationKey] and notifies the
 * [NotificationGroupRegistry.GroupListener] whenever the queue changes, telling whether its [top] element changed.
 * Without a listener, the change is kept pending until [flushPending] is called.
 *
 */
internal class NotificationQueue(initialAction: NotificationController, private val key: NotificationKey, private val registry: NotificationGroupRegistry) {

    /**
     * Kept ordered by isGroupedBefore so members of one group sit next to each other, which
     * pickTop relies on.
     */
    val actions: MutableList<NotificationController> = ArrayList<NotificationController>(8)
    private var pendingUpdate = false
    private var topChanged = false

    var top: NotificationController? = null
        private set

    fun getControllers(): List<NotificationController> = actions

    init {
        add(initialAction)
    }

    private fun refreshTop() {
        val prev = top
        val top: NotificationController? = pickTop(actions)
        // A top that is not stacked is dropped, so an unstacked queue always has a null top.
        this.top = if (top?.isStacked == true) top else null // update top

        // Compared by equivalence as well as identity, so replacing an equivalent controller is
        // not reported as a top change.
        val topChanged: Boolean = !isSameAction(this.top, prev)
        registry.listener.let {
            if (it != null) {
                it.onGroupChanged(key, topChanged)
            } else {
                // Once set, the pending flag stays true until flushed, so several changes made
                // without a listener are reported as one.
                if (!this.topChanged) {
                    this.topChanged = topChanged
                }

                pendingUpdate = true
            }
        }
    }

    private fun isSameAction(top1: NotificationController?, top2: NotificationController?): Boolean {
        return top1 === top2 || (top1 != null && top2 != null && top1.isEquivalentTo(top2))
    }

    private fun pickTop(actions: List<NotificationController>): NotificationController? {
        // With zero or one entry, that entry is returned even if it is a summary.
        if (actions.size < 2) {
            return actions.getOrNull(0)
        }

        var top: NotificationController? = null
        var prevGroup: String? = null

        actions.forEachIndexed { index, current ->
            val group = current.group

            // Only the first entry of each run with the same group is a candidate. A null group
            // never matches, so every ungrouped entry is considered.
            if (prevGroup == null || prevGroup != group) {
                if (current.isGroupSummary) {
                    var groupCount = 0
                    for (i in index + 1 until actions.size) {
                        if (actions[i].group == group) {
                            groupCount++
                        } else {
                            break
                        }
                    }

                    // A skipped summary leaves prevGroup unchanged, so the next member of its
                    // group becomes the candidate instead.
                    if (groupCount < 2) {
                        return@forEachIndexed // do not allow summaries that contain less than 2 elements
                    }
                }

                if (top == null || isHigherPriority(current, top!!)) {
                    top = current
                }

                prevGroup = group
            }
        }

        return top
    }

    /**
     * Order of priority: not dismissed beats dismissed, then a summary beats a single entry, then
     * isOrderedBefore decides.
     */
    private fun isHigherPriority(individualAction: NotificationController, top: NotificationController): Boolean {
        if (individualAction.isDismissed != top.isDismissed) {
            return top.isDismissed
        }

        if (individualAction.isGroupSummary != top.isGroupSummary) {
            return individualAction.isGroupSummary
        }

        return individualAction.isOrderedBefore(top)
    }

    /**
     * Adds or updates this notification holder in the [actions]
     * list and refreshes its [top]
     *
     * @param notification the notification to add.
     * @return `true`, if the notification was not in the queue before, `false` otherwise.
     */
    fun add(notification: NotificationController): Boolean {
        if (actions.isEmpty()) {
            actions.add(notification)
            refreshTop()
            return true
        }

        // An update removes the equal entry and reinserts it before the first entry it groups
        // before, or at the end.
        val isUpdate = actions.remove(notification)
        var i = 0

        while (i < actions.size && !notification.isGroupedBefore(actions[i])) {
            ++i
        }

        actions.add(i, notification)
        refreshTop()
        return !isUpdate
    }

    /**
     * Removes all actions associated with this queue and refreshes its [top].
     */
    fun clear() {
        // Skips the refresh on an already empty queue, so the listener hears no change.
        if (actions.isEmpty()) {
            return
        }

        actions.clear()
        refreshTop()
    }

    /**
     * Removes the specified notification from the [actions]
     * list and refreshes [top], if necessary.
     *
     * @param notification the notification to remove.
     * @return `true`, if the notification was removed successfully, `false` otherwise.
     */
    fun remove(notification: NotificationController): Boolean {
        val isRemoved = actions.remove(notification)

        if (isRemoved) {
            refreshTop()
        }

        return isRemoved
    }

    /**
     * Flushes pending notification group changes to the specified [listener]
     *
     * @param listener the listener to notify about changes.
     */
    fun flushPending(listener: NotificationGroupRegistry.GroupListener) {
        if (!pendingUpdate) {
            return
        }

        listener.onGroupChanged(key, topChanged)
        // Flags are cleared only after the listener has been told.
        pendingUpdate = false
        topChanged = false
    }

    /**
     * Dismisses all notifications, unless there is no [top] or it is already dismissed.
     */
    fun dismissAll() {
        // Because active candidates outrank dismissed ones, a dismissed top means every candidate
        // is already dismissed.
        if (top == null || top!!.isDismissed) {
            return
        }

        actions.forEach { it.dismiss() }
    }

    companion object

}
