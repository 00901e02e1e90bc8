/*
 * Tests how HomeActivity manages the system UI visibility flags on its decor view: the immersive
 * flags set at start, the delayed re-hide after the system reveals its bars, turning immersive
 * mode off, and the hide-navigation switch. It also covers the long press that opens settings and
 * back handling. Flags are read and written through systemUiVisibility, and masks limit each
 * comparison to the bits under test. Delays are driven by advancing the paused main looper's
 * clock, so the four-second timeout can be checked to the millisecond.
 */
package dralalio.launcher.ui

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.resources.ScreenState
import dralalio.launcher.settings.SettingsActivity
import org.junit.Assert.assertFalse
import android.view.ViewGroup
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * These are the four flags the activity keeps set in immersive mode; asserts mask with them so
     * unrelated bits do not matter.
     */
    private val immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN

    private fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private val HomeActivity.flags get() = window.decorView.systemUiVisibility

    /** The system reveals its bars: FULLSCREEN goes, and the host tells the activity. */
    private fun HomeActivity.reveal() {
        window.decorView.systemUiVisibility = flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task that comes due in that
     * span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Prints the view tree one node per line, indented two spaces per level, with the id's entry
     * name and a hidden mark; its output is only printed, never asserted.
     */
    private fun describe(view: View, depth: Int = 0): String =
        "  ".repeat(depth) + view.javaClass.simpleName +
                (if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else "") +
                (if (view.visibility == View.VISIBLE) "" else " (hidden)") + "\n" +
                ((view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { describe(g.getChildAt(it), depth + 1) } } ?: "")

    @Test
    fun startingTheLauncherShowsTheHomeScreen() {
        val activity = start()
        assertNotNull((RuntimeEnvironment.getApplication() as LauncherApplication).core.preferences)
        assertEquals(immersive, activity.flags and immersive)
        for (id in intArrayOf(R.id.header, R.id.footer)) {
            val bar = activity.findViewById<View>(id)
            assertEquals(View.VISIBLE, bar.visibility)
            assertTrue(bar.background is GradientDrawable)
        }
        println("System UI flags: 0x" + Integer.toHexString(activity.flags))
        println(describe(activity.window.decorView.findViewById(android.R.id.content)))
    }

    @Test
    fun revealedSystemUiHidesAgainAfterFourSecondsCountedFromTheLastReveal() {
        val activity = start()
        val raw = mutableListOf<Int>()
        activity.addVisibilityListener { raw += it }
        activity.reveal()
        // Timeline: a reveal at 0 and a second report at 3000, then 3999 more ms leave FULLSCREEN
        // cleared. The next millisecond, 4000 after the second report, sets it again.
        idle(3000)
        activity.onSystemUiVisibilityChange(activity.flags) // reported again
        idle(3999)
        assertEquals(0, activity.flags and View.SYSTEM_UI_FLAG_FULLSCREEN)
        idle(1)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.flags and View.SYSTEM_UI_FLAG_FULLSCREEN)
        // The listener saw three reports: the reveal, the repeated report and the re-hide.
        assertEquals(listOf(0, 0, View.SYSTEM_UI_FLAG_FULLSCREEN), raw.map { it and View.SYSTEM_UI_FLAG_FULLSCREEN })
    }

    @Test
    fun turningImmersiveModeOffClearsFullscreenAndCancelsAPendingHide() {
        val activity = start()
        activity.updateImmersiveMode(false)
        assertEquals(0, activity.flags and View.SYSTEM_UI_FLAG_FULLSCREEN)

        val revealed = start()
        revealed.reveal()
        revealed.updateImmersiveMode(false)
        // 5000 ms is past the 4000 ms delay, so a cleared flag here shows the pending hide was
        // cancelled.
        idle(5000)
        assertEquals(0, revealed.flags and View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Hidden again while immersive mode is off: fullscreen stays cleared.
        revealed.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertEquals(0, revealed.flags and View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    @Test
    fun hideNavigationTogglesOnlyItsFlag() {
        val activity = start()
        activity.setHideNavigation(true)
        assertEquals(immersive or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, activity.flags and (immersive or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
        activity.setHideNavigation(false)
        assertEquals(immersive, activity.flags and (immersive or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
    }

    @Test
    fun aLongPressOnTheListOpensTheSettingsAndBackLeavesAnyOtherScreenForHome() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()
        activity.findViewById<View>(R.id.list).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // With no ACTION_UP sent, idling for the long-press timeout fires the list's long click.
        idle(ViewConfiguration.getLongPressTimeout().toLong())
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)

        activity.core.dialogs.transitionToFab()
        // After moving to the FAB screen, back returns to HOME; a second back on HOME leaves the
        // activity running.
        activity.onBackPressed()
        assertEquals(ScreenState.HOME, activity.core.dialogs.currentScreen)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }
}
