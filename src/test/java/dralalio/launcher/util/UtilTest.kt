/*
 * Checks the shared string, math, collection and view helpers against fixed inputs, and each test
 * builds its own views or activity under Robolectric. The expected values pin down the rules:
 * where words split, how values clamp, which list changes are refused, which system UI bits
 * change, and how coordinates move between views.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun splitWordsCapitalizesSplitsCamelCaseAndSpacesDigits() {
        assertEquals("My App Name", StringUtil.splitWords("myAppName", true).toString())
        // Without the flag, camel case is not split and only the first letter stays upper case.
        assertEquals("Myappname", StringUtil.splitWords("myAppName", false).toString())
        assertEquals("Http Server", StringUtil.splitWords("HTTP_SERVER", true).toString())
        assertEquals("Abc 12", StringUtil.splitWords("abc12", false).toString())
        // A digit after a letter starts a new word but a letter after digits does not: 2024v stays
        // together while v3 splits.
        assertEquals("Inter 2024v 3", StringUtil.splitWords("Inter2024v3", false).toString())
        assertEquals("A 1 B 2", StringUtil.splitWords("a1_b2", false).toString())
        // Leading separators vanish, each run of separators becomes one space, and a trailing
        // separator leaves a trailing space.
        assertEquals("A B ", StringUtil.splitWords("--a..b_", false).toString())
    }

    @Test
    fun inverseLerpAndClamp() {
        // Results are (value - start) / (end - start) with no clamping: (250 - 100) / (200 - 100)
        // = 1.5. Equal bounds throw.
        assertEquals(1.5f, InterpolationUtils.inverseLerp(100L, 200L, 250L), 0f)
        assertEquals(0.25f, InterpolationUtils.inverseLerp(0f, 4f, 1f), 0f)
        assertThrows(IllegalArgumentException::class.java) { InterpolationUtils.inverseLerp(5L, 5L, 1L) }
        assertThrows(IllegalArgumentException::class.java) { InterpolationUtils.inverseLerp(2f, 2f, 1f) }
        assertEquals(1f, InterpolationUtils.clamp(0f, 3f, 1f), 0f)
        assertEquals(0f, InterpolationUtils.clamp(0f, -3f, 1f), 0f)
        // With a lower bound above the upper, the lower one wins: clamp(5, 3, 1) gives 5, so the
        // lower bound is applied last.
        assertEquals(5f, InterpolationUtils.clamp(5f, 3f, 1f), 0f)
    }

    @Test
    fun uniqueArrayListDropsDuplicatesAndRefusesIndexedChanges() {
        val list = UniqueArrayList<String>()
        list.add("a")
        list.add("a")
        // Inserting an element already held is ignored even by index, while the new b goes to the
        // front. Then addAll keeps only the first c and skips the a.
        list.add(0, "a")
        list.add(0, "b")
        list.addAll(listOf("c", "c", "a"))
        assertEquals(listOf("b", "a", "c"), list)
        assertThrows(UnsupportedOperationException::class.java) { list.addAll(0, listOf("d")) }
        assertThrows(UnsupportedOperationException::class.java) { list[0] = "d" }
        assertThrows(UnsupportedOperationException::class.java) { list.replaceAll { it } }
    }

    @Test
    fun decorViewProviderReturnsTheCurrentDecorView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(activity.window.decorView, DecorViewProvider(activity)())
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun lightSystemBarsSetAndClearBothLightFlagsAndKeepTheOthers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        ViewUtils.setLightSystemBars(true, activity)
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE or light, decor.systemUiVisibility)
        ViewUtils.setLightSystemBars(false, activity)
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE, decor.systemUiVisibility)
    }

    @Test
    fun animationsFollowTheSystemAnimatorSetting() {
        assertTrue(ViewUtils.areAnimationsEnabled(context))
    }

    @Test
    fun rtlFollowsTheConfiguration() {
        val config = Configuration(context.resources.configuration)
        config.setLayoutDirection(java.util.Locale("ar"))
        // updateRtl stores the layout direction of the given resources in a static field; an
        // Arabic locale makes it right to left, and the default resources set it back.
        ViewUtils.updateRtl(context.createConfigurationContext(config).resources)
        assertTrue(ViewUtils.rtl)
        ViewUtils.updateRtl(context.resources)
        assertFalse(ViewUtils.rtl)
    }

    @Test
    fun tintsGoOnTheDrawableAndTheViews() {
        assertNull(ViewUtils.tintDrawableSafe(null, Color.RED))
        assertNotNull(ViewUtils.tintDrawableSafe(ColorDrawable(Color.WHITE), Color.RED))
        val view = View(context)
        ViewUtils.setBackgroundTintCompat(Color.RED, view)
        assertEquals(Color.RED, view.backgroundTintList!!.defaultColor)
        ViewUtils.setBackgroundTint(Color.BLUE, view)
        assertEquals(Color.BLUE, view.backgroundTintList!!.defaultColor)
        val image = ImageView(context)
        ViewUtils.setImageTint(image, Color.GREEN)
        assertEquals(Color.GREEN, image.imageTintList!!.defaultColor)
    }

    @Test
    fun heightAndStrokeChangeTheViewAndAStrokeNeedsAGradientBackground() {
        val view = View(context)
        view.layoutParams = FrameLayout.LayoutParams(10, 10)
        ViewUtils.setViewHeight(view, 42)
        assertEquals(42, view.layoutParams.height)
        view.background = GradientDrawable()
        ViewUtils.setBackgroundStroke(view, 3, Color.RED)
        view.background = ColorDrawable(Color.RED)
        // The stroke is set by casting the background to GradientDrawable, so a ColorDrawable
        // fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { ViewUtils.setBackgroundStroke(view, 3, Color.RED) }
    }

    @Test
    fun mapPointsToAncestorAddsOffsetsAndScrollAndMultipliesScale() {
        val root = FrameLayout(context)
        val middle = FrameLayout(context)
        val child = View(context)
        root.addView(middle)
        middle.addView(child)
        middle.layout(10, 20, 110, 120)
        child.layout(1, 2, 11, 12)
        child.scrollTo(5, 5)
        middle.scaleX = 2f
        child.scaleX = 0.5f

        // Offsets add up along the chain: child (1, 2) plus middle (10, 20) maps (0, 0) to (11,
        // 22). The returned value is the product of the scales, 2 × 0.5 = 1, so (1, 1) lands one
        // unit further at (12, 23).
        val symmetric = floatArrayOf(0f, 0f, 1f, 1f)
        assertEquals(1f, ViewUtils.mapPointsToAncestor(child, root, symmetric, false, true), 0f)
        assertEquals(listOf(11f, 22f, 12f, 23f), symmetric.toList())

        // With the first flag true, the child's scroll of (5, 5) is taken off, so (5, 5) maps to
        // (11, 22).
        val scrolled = floatArrayOf(5f, 5f)
        ViewUtils.mapPointsToAncestor(child, root, scrolled, true, true)
        assertEquals(listOf(11f, 22f), scrolled.toList())
    }
}
