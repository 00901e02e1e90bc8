/*
 * Copies the ranking fields the launcher compares from a posted notification's ranking. Each field
 * is read only when its AppFlags flag allows it and otherwise gets a fixed default. Equality and
 * hashing use these fields so two rankings can be checked for changes.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.util.AppFlags

class NotificationRanking(notification: StatusBarNotification, ranking: NotificationListenerService.Ranking) {

	val canShowBadge: Boolean
	private val interruptionFilterMatched: Boolean
	val channelId: String?
	val parentChannelId: String?
	private val channelName: CharSequence?
	private val userSetImportance: Boolean
	val suspended: Boolean
	private val userSentiment: Int?
	val smartReplies: List<CharSequence>
	val smartActions: List<Notification.Action>
	val importance: Int

	init {
		// With the channel flag off, badges are allowed by default.
		canShowBadge = if (AppFlags.channelFlag) ranking.canShowBadge() else true
		suspended = AppFlags.suspendedFlag && ranking.isSuspended()
		interruptionFilterMatched = ranking.matchesInterruptionFilter()
		// The channel ID, parent channel ID and channel name stay null when their flags are off,
		// so they compare equal in that case.
		channelId = if (AppFlags.channelFlag) ranking.channel.id else null
		parentChannelId = if (AppFlags.parentChannelFlag) ranking.channel.parentChannelId else null
		channelName = if (AppFlags.channelFlag) ranking.channel.name else null
		userSetImportance = AppFlags.userSetImportanceFlag && ranking.channel.hasUserSetImportance()
		userSentiment = if (AppFlags.suspendedFlag) ranking.userSentiment else null
		// A null list from the ranking, or the flag being off, both give an empty list, so the
		// property is never null.
		smartReplies = (if (AppFlags.userSetImportanceFlag) ranking.smartReplies else null) ?: emptyList()
		smartActions = (if (AppFlags.userSetImportanceFlag) ranking.smartActions else null) ?: emptyList()
		// Without channels, importance comes from the legacy per-notification priority through
		// priorityToImportance.
		importance = if (AppFlags.channelFlag) ranking.importance
						else priorityToImportance(notification.notification.priority)
	}

	companion object {

		/**
		 * Maps legacy priority to importance. For example, PRIORITY_HIGH gives IMPORTANCE_HIGH and
		 * PRIORITY_LOW gives IMPORTANCE_LOW. PRIORITY_MIN, or any value not matched, falls to
		 * IMPORTANCE_MIN.
		 */
		fun priorityToImportance(priority: Int): Int {
			return when (priority) {
				Notification.PRIORITY_MAX, Notification.PRIORITY_HIGH -> NotificationManager.IMPORTANCE_HIGH
				Notification.PRIORITY_DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
				Notification.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
				else -> NotificationManager.IMPORTANCE_MIN
			}
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NotificationRanking) return false
		// Smart actions and replies are compared by count only
		if (smartActions.size != other.smartActions.size) return false
		if (smartReplies.size != other.smartReplies.size) return false
		if (canShowBadge != other.canShowBadge) return false
		if (suspended != other.suspended) return false
		if (interruptionFilterMatched != other.interruptionFilterMatched) return false
		if (channelId != other.channelId) return false
		if (parentChannelId != other.parentChannelId) return false
		if (channelName != other.channelName) return false
		if (userSetImportance != other.userSetImportance) return false
		if (userSentiment != other.userSentiment) return false
		return importance == other.importance
	}

	override fun hashCode(): Int {
		var result = canShowBadge.hashCode()
		result = 31 * result + suspended.hashCode()
		result = 31 * result + interruptionFilterMatched.hashCode()
		result = 31 * result + (channelId?.hashCode() ?: 0)
		result = 31 * result + (parentChannelId?.hashCode() ?: 0)
		result = 31 * result + (channelName?.hashCode() ?: 0)
		result = 31 * result + userSetImportance.hashCode()
		result = 31 * result + (userSentiment?.hashCode() ?: 0)
		// Only the list sizes enter the hash, matching equals, so objects that are equal always
		// share a hash.
		result = 31 * result + smartReplies.size
		result = 31 * result + smartActions.size
		result = 31 * result + importance
		return result
	}
}
