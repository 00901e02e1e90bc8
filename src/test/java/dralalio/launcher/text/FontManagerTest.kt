/*
 * Drives the font manager through a fully set-up HomeActivity under Robolectric. The picker dialog
 * lists and saves fonts, imported files arrive through the activity-result host, and typefaces are
 * resolved per style. Stored fonts are real files written from the bundled rajdhani.ttf bytes into
 * a fonts folder, and their backdated modification times set their order. Paid behaviour starts
 * once buyPro inserts an entitlement, so a test can check the same action before and after paying.
 * Choices are read back from the core's preferences.
 */
package dralalio.launcher.text

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ItemAdapter
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.idleUntil
import dralalio.launcher.purchase.Entitlement
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.BaseCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {
    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val core = home.core
    private val fonts = core.fontManager
    private val fontDir = File(home.filesDir, "fonts")
    private val sample = File("src/main/res/font/rajdhani.ttf").readBytes()

    private fun buyPro() = core.database.purchaseDao.insertEntitlements(listOf(Entitlement("order", "pro", 1L, "token", null, 0x3)))

    /**
     * Backdates the file by age milliseconds, so a larger age means an older file; the picker's
     * newest-first order and the import trimming both go by this time.
     */
    private fun storedFont(name: String, age: Long) = File(fontDir.apply { mkdirs() }, name).apply {
        writeBytes(sample)
        setLastModified(System.currentTimeMillis() - age)
    }

    /**
     * The walk is depth first in child order, so the returned list follows the rows' order in the
     * dialog and tests can index into it.
     */
    private fun picker(): List<TextView> {
        fonts.openFontPicker(core)
        idleUntil { (ShadowDialog.getLatestDialog() as? DialogParent)?.model is FontPickerDialog }
        val dialog = ShadowDialog.getLatestDialog() as DialogParent
        val views = ArrayList<TextView>()
        fun collect(view: android.view.View) {
            if (view is TextView && view.tag is FontOption) views += view
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(dialog.window!!.decorView)
        return views
    }

    @Test
    fun thePickerListsTheFontsAndSavesTheOnePicked() {
        storedFont("Other.ttf", 1000)
        val options = picker()
        // unpaid: no custom font entry; stored files are listed as they are found
        assertEquals(listOf(FontOption(0), FontOption(2), FontOption(3), FontFileOption(File(fontDir, "Other.ttf"))), options.map { it.tag })
        // With no saved choice, the row for type 2 is the selected one, matching the default the
        // test passes to getInt.
        assertTrue(options[1].isSelected)
        assertTrue(options[2].text.toString().startsWith(home.getString(R.string.font_source_fira_sans)))

        options[2].performClick()
        assertEquals(3, core.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 2))
        assertTrue(ShadowProcess.wasKilled(Process.myPid())) // restarted for the new font
        assertEquals(home.getString(R.string.font_source_fira_sans), fonts.getLabelForSelectedFont())

        val app = home.application as LauncherApplication
        app.onCreate() // the restart
        val restarted = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        app.core.dialogs.transitionToFab()
        val list = restarted.findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out the list by hand at 480 by 800 makes the RecyclerView create
        // its view holders; without it position 0 has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val title = (list.findViewHolderForAdapterPosition(0) as ItemAdapter.TitledViewHolder).titleView()
        assertSame(app.core.fontManager.resolveTypeface(null), title.typeface) // Fira Sans
    }

    @Test
    fun paidThePickerShowsTheCustomFontThenTheOthersNewestFirst() {
        buyPro()
        storedFont("old_font.ttf", 3000)
        storedFont("new_font.ttf", 1000)
        storedFont("my_coolFont.ttf", 2000)
        // my_coolFont.ttf becomes the custom font, type 1; its label drops the extension and
        // splits and capitalizes the words, giving My Cool Font.
        core.preferences.edit().putString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", "my_coolFont.ttf")
            .putInt("dralalio.launcher.key.FONT_TYPE", 1).commit()
        assertEquals("My Cool Font", fonts.getLabelForSelectedFont())
        val options = picker()
        // Paid, the custom type 1 follows the built-ins, then the stored files newest first:
        // new_font (1000 ms old) before old_font (3000 ms). The file in use as the custom font
        // gets no second row.
        assertEquals(listOf(FontOption(0), FontOption(2), FontOption(3), FontOption(1),
            FontFileOption(File(fontDir, "new_font.ttf")), FontFileOption(File(fontDir, "old_font.ttf"))), options.map { it.tag })

        options[5].performLongClick() // removes that stored file; the custom font stays in use
        assertFalse(File(fontDir, "old_font.ttf").exists())
        assertEquals(1, core.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 2))
        assertEquals("My Cool Font", fonts.getLabelForSelectedFont())
    }

    /** What a document provider tells of a file: its name and size. */
    private class InfoCursor(private val name: String?, private val size: Long) : BaseCursor() {
        /**
         * Every query answers the same way: moveToFirst succeeds, any column other than
         * _display_name maps to index 1, and the getters ignore the index, returning the given
         * name or size.
         */
        override fun moveToFirst() = true
        override fun getColumnIndex(columnName: String) = if (columnName == "_display_name") 0 else 1
        override fun getString(columnIndex: Int) = name
        override fun getLong(columnIndex: Int) = size
        override fun close() = Unit
    }

    /**
     * The size the cursor reports is separate from the bytes served, so the size limit can be
     * tested with the small sample stream. A null name yields a URI ending in null and a cursor
     * with no display name. The Boolean tells whether the result host claimed the result.
     */
    private fun importFont(name: String?, size: Long = sample.size.toLong(), result: Int = Activity.RESULT_OK): Boolean {
        val uri = Uri.parse("content://fonts.example/$name")
        shadowOf(home.contentResolver).setCursor(uri, InfoCursor(name, size))
        shadowOf(home.contentResolver).registerInputStream(uri, sample.inputStream())
        return core.resultHost.onActivityResult(home, 5404, result, Intent().setData(uri))
    }

    @Test
    fun anImportedFontIsStoredTrimmedAndSelectedWhenPaid() {
        assertTrue(importFont("Unpaid.ttf"))
        assertEquals(home.getString(R.string.custom_font_import_error), ShadowToast.getTextOfLatestToast())
        assertFalse(File(fontDir, "Unpaid.ttf").exists())

        buyPro()
        // Ten files f0 to f9 are aged 100000 minus their index, so f0 is the oldest. After
        // Mine.ttf arrives nine of them remain, the folder holds ten files, and f0 is the one
        // removed.
        repeat(10) { storedFont("f$it.ttf", 100_000L - it) }
        ShadowToast.reset()
        assertTrue(importFont("Mine.ttf"))
        assertNull(ShadowToast.getLatestToast())
        assertTrue(File(fontDir, "Mine.ttf").exists())
        assertEquals(9, fontDir.listFiles()!!.count { it.name != "Mine.ttf" })
        assertFalse(File(fontDir, "f0.ttf").exists()) // the oldest went
        assertEquals("Mine.ttf", core.preferences.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null))
        assertEquals(1, core.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 2))

        // Both refusals are claimed and show a toast: a reported size of 9000000 bytes, and a file
        // with no name.
        for (refused in listOf({ importFont("Huge.ttf", size = 9_000_000) }, { importFont(null) })) {
            ShadowToast.reset()
            assertTrue(refused())
            assertNotNull(ShadowToast.getLatestToast())
        }
        ShadowToast.reset()
        assertTrue(importFont("Cancelled.ttf", result = Activity.RESULT_CANCELED))
        assertNull(ShadowToast.getLatestToast())
        assertFalse(core.resultHost.onActivityResult(home, 1, Activity.RESULT_OK, null))
    }

    @Test
    fun typefacesFollowTheStyleAndTheLegacyFontMigratesOnce() {
        val set = fonts.fontSet
        // A null style and a bold style both map into the manager's font set, with the second
        // selectStyle flag taken from the style's boldness.
        assertSame(set.selectStyle(false, false), fonts.resolveTypeface(null))
        val bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        assertSame(set.selectStyle(false, bold.isBold), fonts.resolveTypeface(bold))

        buyPro()
        File(home.filesDir, "launcher_font.ttf").writeBytes(sample)
        core.preferences.edit().putString("dralalio.launcher.key.CUSTOM_FONT_NAME", "Legacy").commit()
        // Building a manager on paid state with the legacy launcher_font.ttf and a
        // CUSTOM_FONT_NAME value writes fonts/Legacy.ttf and removes the old key. A later manager
        // has nothing left to migrate, yet still labels the selected font Legacy.
        FontManager(core, home, core.preferences, core.purchaseManager, core.resultHost)
        assertTrue(File(fontDir, "Legacy.ttf").exists())
        assertFalse(core.preferences.contains("dralalio.launcher.key.CUSTOM_FONT_NAME"))
        assertEquals("Legacy", FontManager(core, home, core.preferences, core.purchaseManager, core.resultHost).getLabelForSelectedFont())
    }
}
