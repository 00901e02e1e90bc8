/*
 * Maps package installer session ids to their app packages, so isPending can tell whether a
 * notification's package is being installed right now. Sessions that already exist are loaded
 * before the callback is registered, and a finished session is dropped whether or not it
 * succeeded.
 */
package dralalio.launcher.notification

import android.content.Context
import android.content.pm.PackageInstaller

/**
 * The apps being installed: their notifications wait until the install ends.
 */
class PendingState(context: Context) : PackageInstaller.SessionCallback() {
    private val installer = context.packageManager.packageInstaller
    private val installing = HashMap<Int, String>()

    init {
        installer.allSessions.forEach { onCreated(it.sessionId) }
        installer.registerSessionCallback(this)
    }

    fun isPending(controller: NotificationController): Boolean = controller.notification.packageName in installing.values

    fun destroy() = installer.unregisterSessionCallback(this)

    override fun onCreated(sessionId: Int) {
        // A session whose info or package name is null is not tracked.
        installer.getSessionInfo(sessionId)?.appPackageName?.let { installing[sessionId] = it }
    }

    override fun onFinished(sessionId: Int, success: Boolean) {
        installing.remove(sessionId)
    }

    override fun onBadgingChanged(sessionId: Int) = Unit
    override fun onActiveChanged(sessionId: Int, active: Boolean) = Unit
    override fun onProgressChanged(sessionId: Int, progress: Float) = Unit
}
