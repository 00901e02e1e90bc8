/*
 * Turns a press on a view into a long press by posting a delayed check after the system long-press
 * timeout. The check fires only if the press was not cancelled first.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewConfiguration

class LongPressDetector(
    private val anchorView: View,
    val longClickListener: View.OnLongClickListener?
) {
    private var pendingCheck: LongPressCheck? = null
    var longPressTriggered = false
        private set

    private val longPressTimeout: Int = ViewConfiguration.getLongPressTimeout()

    /**
     * Clears the triggered flag and posts the check again, reusing the existing runnable when
     * there is one.
     */
    fun schedule() {
        longPressTriggered = false
        if (pendingCheck == null) {
            pendingCheck = LongPressCheck()
        }
        anchorView.postDelayed(pendingCheck, longPressTimeout.toLong())
    }

    fun cancel() {
        longPressTriggered = false
        if (pendingCheck != null) {
            anchorView.removeCallbacks(pendingCheck)
            pendingCheck = null
        }
    }

    inner class LongPressCheck : Runnable {
        override fun run() {
            // Fires only while the view is attached, its window has focus and no long press has
            // fired yet.
            if (anchorView.parent != null && anchorView.hasWindowFocus() && !longPressTriggered) {
                // The listener is used when present; otherwise the view's own performLongClick
                // runs.
                val didTrigger = if (longClickListener != null) longClickListener.onLongClick(view) else view.performLongClick()
                if (didTrigger) {
                    view.isPressed = false
                    longPressTriggered = true
                }
            }
        }
    }

    val view: View
        get() = this.anchorView
}
