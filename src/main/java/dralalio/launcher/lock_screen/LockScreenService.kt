package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * AccessibilityService, which allows the Launcher to lock the screen
 */
class LockScreenService : AccessibilityService() {

    companion object {
        /**
         * Set only while the service is connected, so callers must handle null when it is disabled
         * or unbound.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: LockScreenService? = null
            private set
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // events are not handled
    }

    override fun onInterrupt() {
        // nothing to interrupt
    }

    override fun onServiceConnected() {
        instance = this
    }

    override fun onUnbind(intent: Intent): Boolean {
        instance = null
        // Returning false means onRebind is not called, and the next bind goes through
        // onServiceConnected again.
        return false
    }

    /**
     * Locks the device
     *
     * @return `true`, if the action was performed successfully, `false` otherwise
     */
    fun lockScreen(): Boolean {
        // Returns false if the system did not perform the lock action.
        return performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)
    }

}
