/*
 * Exercises the settings activity: pro-gated switches, the screen base class and the leisure-apps
 * row that hands off to the home screen. The screen base class covers child lookup, pro-gated
 * items, preference listening and finishing its host. Paid state is created by inserting an
 * entitled entitlement straight into the DAO. The pro dialog is checked by reading the latest
 * dialog shown.
 */
package dralalio.launcher.settings

import android.content.SharedPreferences
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.ListItem
import common.ListItems
import app.resources.ScreenState
import dralalio.launcher.addLaunchableApp
import app.resources.BaseSettingsScreen
import app.resources.BaseWidgetItem
import app.resources.NotificationKey
import app.resources.PreferenceItem
import app.resources.SettingsPage
import app.resources.SpanSpec
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogParent
import dralalio.launcher.purchase.Entitlement
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val core = settings.core

    /**
     * The content view's first child is a ScrollView wrapping a LinearLayout whose children are
     * the switches, with dots at index 0 and home search at index 1.
     */
    private fun switches() = ((settings.findViewById<android.view.View>(android.R.id.content) as android.view.ViewGroup)
        .getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout

    /**
     * Returns null when no dialog has been shown or when the dialog has no title view.
     */
    private fun proDialogTitle() = (ShadowDialog.getLatestDialog() as DialogParent?)
        ?.findViewById<android.widget.TextView>(R.id.dialog_title)?.text?.toString()

    /**
     * Stores an entitlement with flags 0x3, which entitlementFlagRules shows are entitled.
     */
    private fun buyPro() = core.database.purchaseDao.insertEntitlements(listOf(Entitlement("order", "pro", 1L, "token", null, 0x3)))

    @Test
    fun aProSwitchChangesOnlyWhenPaid() {
        val dots = switches().getChildAt(0) as Switch
        val search = switches().getChildAt(1) as Switch
        // The dots switch is not gated, so its click is saved immediately.
        dots.performClick()
        assertTrue(core.preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false))

        // Setting isChecked directly is also checked against pro. Unpaid, the switch reverts,
        // nothing is saved, and the dialog shows the home search title and the pro message.
        search.isChecked = true // dragged on: refused, it goes back
        assertFalse(search.isChecked)
        assertFalse(core.preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false))
        assertEquals(settings.getString(R.string.home_search), proDialogTitle())
        assertEquals(settings.getString(R.string.home_search_pro),
            (ShadowDialog.getLatestDialog() as DialogParent).findViewById<android.widget.TextView>(R.id.dialog_message).text.toString())

        // Once paid, the same click is saved.
        buyPro()
        search.performClick()
        assertTrue(core.preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false))
    }

    /**
     * A minimal screen with no preferences that counts preference-change callbacks and exposes
     * finishHost; its children default to none.
     */
    private open class Screen(core: dralalio.launcher.core.LauncherCore, key: String, override val children: List<BaseSettingsScreen> = emptyList()) :
        BaseSettingsScreen(core, key) {
        var changes = 0
        override val title = key
        override fun buildPreference(settings: SettingsPage.Builder) = settings.build()
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, changedKey: String?) { changes++ }
        fun finish() = finishHost()
    }

    @Test
    fun screensGateItemsFindChildrenFinishTheirHostAndUnregister() {
        val child = Screen(core, "child")
        val root = Screen(core, "root", listOf(child))
        // findChildByKey returns the same child object for a known key and null for an unknown
        // key.
        assertSame(child, root.findChildByKey("child"))
        assertNull(root.findChildByKey("other"))

        var ran = 0
        val item = PreferenceItem("fonts")
        // Unpaid, click returns false and the action does not run; after buyPro the action runs
        // once.
        root.bindRequirePro(item, R.string.app_name, 0) { ran++ }
        assertFalse(item.click())
        assertEquals(0, ran)
        buyPro()
        item.click()
        assertEquals(1, ran)

        // Root and child both count the first change; after root.onDestroy neither counts the
        // second change, so destroying the root also stops its children listening.
        core.preferences.edit().putInt("x", 1).commit()
        root.onDestroy()
        core.preferences.edit().putInt("x", 2).commit()
        assertEquals(listOf(1, 1), listOf(root.changes, child.changes))

        // The first call finishes the settings activity; after a HomeActivity is built, a second
        // call finishes the home activity.
        root.finish()
        assertTrue(settings.isFinishing)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        root.finish()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theLeisureRowListsTheInstalledAppsOnHomeWhereATapPicksOneAndTheLastRowOpensTheSettings() {
        // Three apps are installed with the labels App A, App B and App C, and b is saved as a
        // home item; its row later shows as checked.
        for (app in listOf("a", "b", "c")) addLaunchableApp(settings, app, label = "App ${app.uppercase()}")
        core.dependencies.preferences.saveItems(listOf(BaseWidgetItem(core, NotificationKey("b", null), SpanSpec(1, 1))))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // A fresh SettingsActivity is built after the apps and the saved item exist, so its rows
        // reflect them.
        val shown = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The leisure row is found by its text and tapped, which finishes settings and opens the
        // SECTION screen in the home activity's dialogs.
        val rows = ((shown.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout)
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == shown.getString(R.string.leisure_apps) }.performClick()
        assertTrue(shown.isFinishing)
        assertEquals(ScreenState.SECTION, core.dialogs.currentScreen)
        val list = home.findViewById<RecyclerView>(R.id.list)
        shadowOf(Looper.getMainLooper()).idle()
        // Each row named by the label its app has, with the app's switch.
        fun checked() = (0..2).map { list.findViewHolderForAdapterPosition(it) as ListItems.ToggleViewHolder }
            .associate { it.itemView.findViewById<TextView>(R.id.title).text.toString() to it.switchView().isChecked }
        // Maps each of the first three rows' title to the state of its switch.
        assertEquals(mapOf("App A" to false, "App B" to true, "App C" to false), checked())
        // Tapping c's row saves c alongside b and turns c's switch on.
        list.findViewHolderForAdapterPosition(core.dialogs.adapter.items.indexOfFirst { (it as ListItem).item.packageName() == "c" })!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("b", "c"), core.dependencies.preferences.loadPackages().toSet())
        assertEquals(mapOf("App A" to false, "App B" to true, "App C" to true), checked())

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Over 60 frames of 16 ms each, about one second, scaleX stays between 0.5 and 2.
        row.findViewById<View>(R.id.icon).performClick() // the touch hint springs the row
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            assertTrue(row.scaleX in 0.5f..2f)
        }

        // The row at position 3, after the three apps, starts SettingsActivity from the core's
        // application context.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(core.context as android.app.Application).nextStartedActivity.component!!.className)
    }
}
