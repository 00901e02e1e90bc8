/*
 * Robolectric tests that drive a live, visible home activity. Synthetic drags on its list toggle
 * the fullscreen status-bar flag and move between screens. The favorites layout derives cell
 * sizes, paddings and clamps from the window height and insets. A group of extension helpers on
 * calendars, intents, addresses, billing objects, component lists and widget info is also checked.
 * drag replays motion events on the list, then idles the main looper for a second so posted work
 * and settle animations finish before the assertions run.
 */
package app.resources

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.graphics.Insets
import android.location.Address
import android.os.Looper
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeLayoutTest {
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
    private val core = activity.core
    private val list = activity.findViewById<RecyclerView>(R.id.list)
    /**
     * Holds the fullscreen bit of the decor view's system UI flags: SYSTEM_UI_FLAG_FULLSCREEN
     * while the bar is hidden, 0 while it shows.
     */
    private val fullscreen get() = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN

    /** Drags the list through [ys], [step] ms apart, then lets go: the fullscreen flag after each. */
    private fun drag(step: Long, vararg ys: Float, beforeRelease: () -> Unit = {}): List<Int> {
        // The first y becomes ACTION_DOWN and the rest become ACTION_MOVE. Each event is stamped i
        // × step ms, so step sets the drag speed that fling detection sees.
        val flags = ys.mapIndexed { i, y ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * step, action, 100f, y, 0))
            fullscreen
        }
        // beforeRelease runs while the finger is still down, so a test can inspect the state in
        // the middle of the drag.
        beforeRelease()
        // The release reuses the last y one step after the last move. The one-second idle then
        // lets any settle animation finish.
        list.dispatchTouchEvent(MotionEvent.obtain(0, ys.size * step, MotionEvent.ACTION_UP, 100f, ys.last(), 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return flags
    }

    @Test
    fun draggingDownAtTheTopPeeksTheStatusBarAndHidesItOnTheWayBack() {
        val rubberBand = activity.findViewById<View>(R.id.rubber_band)
        val hidden = View.SYSTEM_UI_FLAG_FULLSCREEN
        // The anchor is placed 24px below y 150: 173 stays hidden, 180 peeks, 160 stays, 150 hides.
        assertEquals(listOf(hidden, hidden, hidden, hidden, 0, 0, hidden),
            drag(200, 100f, 140f, 150f, 173f, 180f, 160f, 150f) { assertTrue(rubberBand.translationY > 0f) })
        assertEquals(0f, rubberBand.translationY, 0f)
        // A peek of the status bar leaves the screen at HOME.
        assertEquals(ScreenState.HOME, core.dialogs.currentScreen)
        core.dialogs.transitionToHome() // the search screen leaves the bar alone
        assertEquals(List(7) { hidden }, drag(200, 100f, 140f, 150f, 173f, 180f, 160f, 150f))
    }

    @Test
    fun fastFlingsMoveBetweenScreensWhenHomeSearchIsOn() {
        drag(10, 100f, 140f, 300f, 500f) // expands the notification shade
        assertEquals(ScreenState.HOME, core.dialogs.currentScreen)
        // With home search off, a fast upward fling also leaves the screen at HOME.
        drag(10, 500f, 460f, 300f, 100f)
        assertEquals(ScreenState.HOME, core.dialogs.currentScreen)

        // The preference takes effect without recreating the activity, as the following drags
        // show.
        core.preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit()
        drag(200, 500f, 460f, 400f, 300f) // too slow
        assertEquals(ScreenState.HOME, core.dialogs.currentScreen)
        // At 10 ms per step, the same upward direction opens SEARCH. A fast downward fling from
        // there goes on to FAB rather than back to HOME.
        drag(10, 500f, 460f, 300f, 100f)
        assertEquals(ScreenState.SEARCH, core.dialogs.currentScreen)
        drag(10, 100f, 140f, 300f, 500f)
        assertEquals(ScreenState.FAB, core.dialogs.currentScreen)
    }

    @Test
    fun favoritesLayoutFollowsTheWindowHeight() {
        val layout = core.gridState
        val told = mutableListOf<String>()
        // The listeners differ only in their second argument. The expected log b, a, b fixes how
        // often and in which order each listener is told across registration, the inset update and
        // the height change.
        layout.addListener(object : FavoritesLayout.LayoutListener { override fun onLayoutChanged(layout: FavoritesLayout) { told += "a" } }, false)
        layout.addListener(object : FavoritesLayout.LayoutListener { override fun onLayoutChanged(layout: FavoritesLayout) { told += "b" } }, true)
        assertTrue(layout.updateWindowInsets(WindowInsets.Builder().build()))
        layout.setHeight(1000)
        assertEquals(listOf("b", "a", "b"), told)
        val bar = layout.actionBarSize
        // actionBarSize must equal the theme's actionBarSize attribute in pixels.
        assertEquals(activity.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize)).getDimensionPixelSize(0, -1), bar)
        // At a height of 1000 the cell size is 350, while the clamped cell size and the default
        // top padding are both 120.
        assertEquals(350, layout.cellSize)
        assertEquals(120, layout.clampedCellSize)
        assertEquals(120, layout.favoritesTopPadding)

        // The expected results keep the y value within a lower bound of the larger of 100 and the
        // action bar height, and an upper bound of 1000 − 100 = 900. A y of 500 comes back as 450.
        assertEquals(450, layout.clampY(500, 100))
        assertEquals(maxOf(100, bar), layout.clampY(100, 100))
        assertEquals(900, layout.clampY(980, 100))
        // The offset depends on all three arguments. A first argument of 650 comes back unchanged,
        // while 0 gives 634 or 600 depending on the second argument.
        assertEquals(634, layout.computeCellOffset(0, 1000, 100))
        assertEquals(600, layout.computeCellOffset(0, 700, 100))
        assertEquals(650, layout.computeCellOffset(650, 700, 100))
        // clampTopPadding keeps values within 16 to 120. clampSpacing keeps values within 8 to 32,
        // so 12 passes through unchanged.
        assertEquals(16, layout.clampTopPadding(0))
        assertEquals(120, layout.clampTopPadding(500))
        assertEquals(32, layout.clampSpacing(20))
        assertEquals(8, layout.clampSpacing(4))
        assertEquals(12, layout.clampSpacing(12))
        // getScaledSize maps 10 to half the height below the action bar, and 1000 to all of that
        // height.
        assertEquals((1000 - bar) / 2, layout.getScaledSize(10))
        assertEquals(1000 - bar, layout.getScaledSize(1000))

        // The saved value is a fraction: 60 of the 120 maximum gives 0.5. After the next setHeight
        // the padding is recomputed from that fraction and comes back as 60.
        layout.setFavoritesTopPadding(60)
        layout.saveFavoritesTopPadding()
        assertEquals(0.5f, core.preferences.getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 0f), 0f)
        layout.setHeight(1000)
        assertEquals(60, layout.favoritesTopPadding)
    }

    @Test
    fun insetsUpdateOnlyWhenChanged() {
        // Builds insets with the given top inset and a fixed bottom inset of 48.
        fun insets(top: Int) = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 48)).build()
        val layout = FavoritesLayout(activity, core.preferences)
        // updateWindowInsets returns whether anything changed. The first call and a changed top
        // give true, and an identical repeat gives false.
        assertTrue(layout.updateWindowInsets(insets(24)))
        assertFalse(layout.updateWindowInsets(insets(24)))
        assertTrue(layout.updateWindowInsets(insets(30)))
        assertEquals(30, layout.topInset)
        assertEquals(48, layout.bottomInset)
    }

    @Test
    fun commonHelpers() {
        val day = Calendar.getInstance().apply { set(2000, Calendar.JANUARY, 1, 18, 30) }
        // julianDay of that evening is 2451545. clearTime then zeroes the hour, minute and second.
        assertEquals(2451545, day.julianDay)
        day.clearTime()
        assertEquals(listOf(0, 0, 0), listOf(day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE), day.get(Calendar.SECOND)))

        val task = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // withNewTaskFlags sets NEW_TASK and CLEAR_TASK, and also TASK_ON_HOME unless false is
        // passed.
        assertEquals(task or Intent.FLAG_ACTIVITY_TASK_ON_HOME, Intent().withNewTaskFlags().flags)
        assertEquals(task, Intent().withNewTaskFlags(false).flags)
        // withSettingsFragment stores the key twice: as a top-level string extra and inside a
        // bundle extra.
        val settings = Intent().withSettingsFragment("widgets")
        assertEquals("widgets", settings.getStringExtra(":settings:fragment_args_key"))
        assertEquals("widgets", settings.getBundleExtra(":settings:show_fragment_args")!!.getString(":settings:fragment_args_key"))

        val address = Address(Locale.UK)
        address.setAddressLine(0, "1 High Street")
        // Each field set in turn takes over locationName, so the order of preference is locality,
        // then admin area, then the first address line.
        assertEquals("1 High Street", address.locationName)
        address.adminArea = "County"
        assertEquals("County", address.locationName)
        address.locality = "Town"
        assertEquals("Town", address.locationName)

        // toDebugMessage puts the code before the message. For a purchase, only the first ten
        // characters of the token appear.
        assertEquals("Billing code 3: unavailable", BillingResult(3, "unavailable").toDebugMessage())
        assertEquals("Purchase(purchaseToken='0123456789', sku='pro', purchaseTime=7, orderId='order', " +
                "isAcknowledged='true', isAutoRenewing='false', purchaseState='1'",
            Purchase("order", "0123456789abcdef", "pro", 7L, 1, true, false).toDebugMessage())

        val info = ActivityInfo().apply {
            packageName = "com.example"
            name = "com.example.Main"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example" }
        }
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
        // The launcher activity info is built reflectively from an internal record.
        // extractComponentNames keeps only component items and writes each name in short flattened
        // form.
        val app = ComponentItem(core, ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, activity), ClassParameter.from(LauncherActivityInfoInternal::class.java, internal)))
        val other = BaseWidgetItem(core, NotificationKey("x", null), SpanSpec(1, 1))
        assertEquals(arrayListOf("com.example/.Main"), listOf(other, app).extractComponentNames())

        val widget = AppWidgetProviderInfo()
        widget.widgetFeatures = AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER
        // isReconfigurable reads the RECONFIGURABLE feature bit, so the hide-from-picker bit on
        // its own gives false.
        assertFalse(widget.isReconfigurable)
        widget.widgetFeatures = AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE
        assertTrue(widget.isReconfigurable)
        // A builder returned by applyVmPolicy still builds a policy.
        assertNotEquals(null, android.os.StrictMode.VmPolicy.Builder().applyVmPolicy().build())
    }
}
