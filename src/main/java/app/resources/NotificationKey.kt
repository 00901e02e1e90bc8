/*
 * Identifies a notification source by package name and user handle, so keys built from a status
 * bar notification, a stored reference or a numeric user id are equal whenever both parts match.
 * The constructors that take a user id resolve it to a handle through the launcher's user lookup,
 * and updateFrom overwrites both fields in place.
 */
package app.resources

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherCore

class NotificationKey(packageName: String, user: UserHandle?) {
    var packageName: String = packageName
        private set

    var user: UserHandle? = user
        private set

    constructor() : this("", null)

    constructor(appScope: LauncherCore, packageName: String, userId: Long) : this(
        packageName,
        appScope.users.getUserHandle(userId)
    )

    constructor(statusBarNotification: StatusBarNotification) : this(
        statusBarNotification.packageName,
        statusBarNotification.user
    )

    constructor(appScope: LauncherCore, ref: NotificationRef) : this(
        ref.packageName,
        appScope.users.getUserHandle(ref.userId)
    )

    /**
     * Updating a key changes its hash code, so a key stored in a hash-based set or map must be
     * removed before it is updated and added again afterwards.
     */
    fun updateFrom(statusBarNotification: StatusBarNotification) {
        packageName = statusBarNotification.packageName

        user = statusBarNotification.user
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NotificationKey) {
            return false
        }
        if (packageName != other.packageName) {
            return false
        }
        return user == other.user
    }

    /**
     * Computes 31 times the package hash plus the user hash, with a null user adding 0, over the
     * same two fields that equals compares.
     */
    override fun hashCode(): Int {
        return ((packageName.hashCode().times(31))
                .plus(if (user == null) 0 else user.hashCode()))
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$user)"
    }
}
