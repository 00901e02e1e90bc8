/*
 * Holds a notification's key, group key, post time and update time, with private setters.
 */
package dralalio.launcher.notification

class NotificationKeyEntry {

	var key: String? = null
		private set
	var groupKey: String? = null
		private set
	var postTime: Long = 0
		private set
	var updateTime: Long = 0
		private set
}
