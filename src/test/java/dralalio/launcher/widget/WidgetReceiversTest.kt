/*
 * Robolectric tests that check two things. First, AppWidgetsRestoredReceiver is the only receiver
 * for the widget host restored broadcast and copes with a different action. Second,
 * LongPressDetector fires at most once per gesture after the long-press timeout, and only for an
 * attached view with window focus. Views are attached through a throwaway activity so their posted
 * runnables reach the main looper, and the test moves that looper's clock forward with idleFor.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewConfiguration
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetReceiversTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun restoreReceiverIsRegisteredForItsActionOnly() {
        val receivers = context.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED), 0)
        assertEquals(listOf(AppWidgetsRestoredReceiver::class.java.name), receivers.map { it.activityInfo.name })
        assertTrue(context.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED), 0).isEmpty())
        // The test passes as long as onReceive returns without throwing for an action it is not
        // registered for.
        AppWidgetsRestoredReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
    }

    private class FocusView(context: Application, var focused: Boolean) : View(context) {
        /**
         * The test sets focus directly, so no real window focus change is needed.
         */
        override fun hasWindowFocus() = focused
    }

    // Views post to the main looper only while attached to a window.
    private fun attached(focused: Boolean) = FocusView(context, focused).also {
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it)
    }

    private fun waitLongPress() = shadowOf(Looper.getMainLooper())
        .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout().toLong()))

    @Test
    fun longPressFiresOncePerGestureAfterTheTimeout() {
        val view = attached(true)
        var clicks = 0
        val detector = LongPressDetector(view) { clicks++; true }

        detector.schedule()
        // One millisecond short of the timeout nothing may fire; the next millisecond must fire
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() - 1L))
        assertEquals(0, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(1, clicks)
        assertTrue(detector.longPressTriggered)
        // The same runnable again in this gesture does nothing.
        detector.LongPressCheck().run()
        assertEquals(1, clicks)

        detector.schedule()
        // Cancelling before the timeout both stops the posted check and clears longPressTriggered.
        detector.cancel()
        waitLongPress()
        assertEquals(1, clicks)
        assertFalse(detector.longPressTriggered)
    }

    @Test
    fun longPressNeedsAParentAndWindowFocusAndFallsBackToTheViewsLongClick() {
        val unfocused = attached(false)
        var clicks = 0
        LongPressDetector(unfocused) { clicks++; true }.schedule()
        // This view was never attached, so it has no parent, and running the check directly must
        // not click.
        LongPressDetector(FocusView(context, true)) { clicks++; true }.LongPressCheck().run()
        waitLongPress()
        assertEquals(0, clicks)

        val view = attached(true)
        view.setOnLongClickListener { clicks++; true }
        view.isPressed = true
        // With a null callback, the view's own long-click listener is used, and the view ends up
        // unpressed.
        val detector = LongPressDetector(view, null)
        detector.schedule()
        waitLongPress()
        assertEquals(1, clicks)
        assertFalse(view.isPressed)
        assertTrue(detector.longPressTriggered)
    }
}
