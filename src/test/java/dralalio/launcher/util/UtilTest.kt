package dralalio.launcher.util

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun splitWordsCapitalizesSplitsCamelCaseAndSpacesDigits() {
        assertEquals("My App Name", StringUtil.splitWords("myAppName", true).toString())
        assertEquals("Myappname", StringUtil.splitWords("myAppName", false).toString())
        assertEquals("Http Server", StringUtil.splitWords("HTTP_SERVER", true).toString())
        assertEquals("Abc 12", StringUtil.splitWords("abc12", false).toString())
        assertEquals("A B ", StringUtil.splitWords("--a..b_", false).toString())
    }

    @Test
    fun inverseLerpAndClamp() {
        assertEquals(1.5f, InterpolationUtils.inverseLerp(100L, 200L, 250L), 0f)
        assertEquals(0.25f, InterpolationUtils.inverseLerp(0f, 4f, 1f), 0f)
        assertThrows(IllegalArgumentException::class.java) { InterpolationUtils.inverseLerp(5L, 5L, 1L) }
        assertThrows(IllegalArgumentException::class.java) { InterpolationUtils.inverseLerp(2f, 2f, 1f) }
        assertEquals(1f, InterpolationUtils.clamp(0f, 3f, 1f), 0f)
        assertEquals(0f, InterpolationUtils.clamp(0f, -3f, 1f), 0f)
        assertEquals(5f, InterpolationUtils.clamp(5f, 3f, 1f), 0f)
    }

    @Test
    fun uniqueArrayListDropsDuplicatesAndRefusesIndexedChanges() {
        val list = UniqueArrayList<String>()
        list.add("a")
        list.add("a")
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
}
