/*
 * Wraps a StatusBarNotification with its ranking and any custom actions, plus a rank, timestamp
 * and dismissed flag that the caller sets. Identity rests on the notification key alone, through
 * equals, hashCode and matches. isEquivalentTo also compares post time and ranking, so a caller
 * can tell a changed copy from an unchanged one. The comparison methods give two orders: one by
 * importance and post time, and a grouped one by group name with the summary first. bind writes
 * the title and text into a holder and dims dismissed rows.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.Context
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.PopupMenu
import app.resources.NotificationKey
import app.resources.ViewHolderContract
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore

/**
 * One posted notification with its ranking, as the launcher keeps it: equal to another for the
 * same notification key.
 */
class NotificationController private constructor(
    private val context: Context,
    val notification: StatusBarNotification,
    private val ranking: NotificationRanking,
    val customActions: List<Notification.Action>
) {
    /**
     * The public constructors either start with no custom actions or copy them from another
     * controller, so only withCustomSmartActions sets new ones.
     */
    constructor(context: Context, notification: StatusBarNotification, ranking: NotificationRanking) :
            this(context, notification, ranking, emptyList())

    /** The same notification under a new ranking. */
    constructor(other: NotificationController, ranking: NotificationRanking) :
            this(other.context, other.notification, ranking, other.customActions)

    val key: String = notification.key
    val groupKey = NotificationKey(notification)
    val user: UserHandle? = notification.user
    val isSuspended: Boolean get() = ranking.suspended
    val group: String? get() = notification.notification.group
    val isGroupSummary: Boolean get() = notification.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0

    /** Counted on the app's dot. */
    val isStacked: Boolean get() = ranking.canShowBadge && !isSuspended

    var isDismissed = false
        private set
    var rank = 0
        private set
    var timestamp = 0L
        private set

    fun getRanking() = ranking
    fun setRank(rank: Int) { this.rank = rank }
    fun setTimestamp(timestamp: Long) { this.timestamp = timestamp }
    fun dismiss() { isDismissed = true }

    /**
     * The hash comparison is a cheap filter before the string compare; the caller must pass
     * key.hashCode().
     */
    fun matches(key: String, hashCode: Int) = hashCode == key.hashCode() && key == this.key

    /** This notification with its own actions offered as smart actions; null when it has none. */
    fun withCustomSmartActions(): NotificationController? {
        val actions = notification.notification.actions?.toList().orEmpty()
        if (actions.isEmpty()) return null
        return NotificationController(context, notification, ranking, actions)
    }

    fun isEquivalentTo(other: NotificationController) = isSameNotification(other) && hasSameContent(other)

    /** The more important first, then the newer. */
    fun isOrderedBefore(other: NotificationController): Boolean =
        if (ranking.importance != other.ranking.importance) ranking.importance > other.ranking.importance
        else notification.postTime > other.notification.postTime

    /** Groups in name order with ungrouped ones first; a group's summary leads it. */
    fun isGroupedBefore(other: NotificationController): Boolean {
        // A null group becomes the empty string, which sorts before every named group, so
        // ungrouped notifications lead.
        val mine = group.orEmpty()
        val theirs = other.group.orEmpty()
        if (mine != theirs) return mine < theirs
        // Within one group the summary comes first, and the rest fall back to isOrderedBefore.
        if (isGroupSummary != other.isGroupSummary) return isGroupSummary
        return isOrderedBefore(other)
    }

    /**
     * force allows a swipe even when the system marks the notification as not clearable.
     */
    fun isSwipeable(core: LauncherCore, force: Boolean) = force || notification.isClearable
    fun isExpanded() = notification.notification.bigContentView != null || customActions.isNotEmpty()
    fun isSameNotification(other: NotificationController) = key == other.key
    fun isSameGroup(other: NotificationController) = groupKey == other.groupKey && group == other.group
    fun hasSameContent(other: NotificationController) =
        notification.postTime == other.notification.postTime && ranking == other.ranking
    fun isClickable(core: LauncherCore, view: View) = notification.notification.contentIntent != null

    /** A menu on [view] that dismisses the notification. */
    fun showMenu(view: View) {
        PopupMenu(view.context, view).apply {
            menu.add(R.string.dismiss).setOnMenuItemClickListener {
                // With no listener instance the click reports false; otherwise it returns
                // cancelController's result.
                NotificationListener.getInstance()?.cancelController(this@NotificationController) ?: false
            }
            show()
        }
    }

    fun bind(core: LauncherCore, holder: ViewHolderContract.ControllerHolder, swipeable: Boolean) {
        val extras = notification.notification.extras
        holder.title().text = extras.getCharSequence(Notification.EXTRA_TITLE)
        holder.text().text = extras.getCharSequence(Notification.EXTRA_TEXT)
        // Dismissed rows stay on screen at half opacity.
        holder.itemView.alpha = if (isDismissed) 0.5f else 1f
        holder.itemView.isLongClickable = swipeable
    }

    override fun equals(other: Any?) = other is NotificationController && other.key == key

    override fun hashCode() = key.hashCode()
}
