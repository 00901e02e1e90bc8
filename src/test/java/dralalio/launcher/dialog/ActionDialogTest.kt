/*
 * Checks ActionDialog and DialogManager.showDialog under Robolectric. The builder block sets
 * texts, buttons and actions, and the tests read what is visible and click buttons on the shown
 * dialog. Later builder calls override earlier ones, and building without a title throws.
 * setPurchaseAction picks its texts, and what each button does, from whether pro is owned and
 * whether the prompt is positive.
 */
package dralalio.launcher.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.purchase.Entitlement
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionDialogTest {
    private val core = (RuntimeEnvironment.getApplication() as LauncherApplication).core
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Returns null for a view that isn't visible, so assertNull on it means that part is hidden.
     */
    private fun DialogParent.text(id: Int): String? =
        findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun DialogParent.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idles the main looper so that work posted by the click, such as the action and the
        // dismissal, has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dialogShowsItsTitleMessageAndButtonsAndEachButtonRunsItsAction() {
        val clicked = mutableListOf<String>()
        val shown = core.dialogManager.showDialog {
            setTitle("Title")
            setMessage("Message", isSelectable = true)
            setButtons("Yes", "Subtitle", "Later") { _, _ -> clicked += "yes" }
            setNegativeButton("No") { _, _ -> clicked += "no" }
        }
        assertTrue(shown.isShowing)
        assertEquals("Title", shown.text(R.id.dialog_title))
        assertEquals("Message", shown.text(R.id.dialog_message))
        assertTrue(shown.findViewById<TextView>(R.id.dialog_message).isTextSelectable)
        assertEquals("Subtitle", shown.text(R.id.dialog_subtitle))
        assertEquals("Later", shown.text(R.id.dialog_neutral))
        assertNull(shown.text(R.id.dialog_toggle))
        shown.click(R.id.dialog_positive)
        assertEquals(listOf("yes"), clicked)
        // Clicking the positive button runs its action and closes the dialog.
        assertFalse(shown.isShowing)

        core.dialogManager.showDialog { setTitle("Again"); setNegativeButton("No") { _, _ -> clicked += "no" } }
            .click(R.id.dialog_negative)
        assertEquals(listOf("yes", "no"), clicked)
    }

    @Test
    fun builderRules() {
        // The title is checked when the dialog is built, so a missing title fails at construction
        // with IllegalStateException.
        assertEquals("Title cannot be null",
            assertThrows(IllegalStateException::class.java) { ActionDialog(activity, true) { setMessage("m") } }.message)

        val positive = ActionDialog(activity, true) {
            setTitleRes(R.string.app_name)
            setButtons("a", "sub", "neutral")
            // Called after setButtons, setPositiveButton(false, null) sets the positive text to
            // enable and clears the subtitle and neutral text; setCancelButton(false) makes the
            // negative text dont_want.
            setPositiveButton(false, null)
            setCancelButton(false)
        }
        assertEquals(activity.getText(R.string.enable), positive.positiveText)
        assertNull(positive.subtitle)
        assertNull(positive.neutralText)
        assertEquals(activity.getText(R.string.dont_want), positive.negativeText)
        val action: Action = { _, _ -> }
        // With true, the positive text becomes purchase_default and the cancel button keeps the
        // given action.
        val cancel = ActionDialog(activity, false) { setTitle("t"); setPositiveButton(true, null); setCancelButton(true, action) }
        assertEquals(activity.getText(R.string.purchase_default), cancel.positiveText)
        assertEquals(activity.getText(R.string.cancel), cancel.negativeText)
        assertEquals(action, cancel.negativeAction)
        // setCloseButton after setCancelButton wins, giving the text close and no action.
        val close = ActionDialog(activity, false) { setTitle("t"); setCancelButton(true, action); setCloseButton() }
        assertEquals(activity.getText(R.string.close), close.negativeText)
        assertNull(close.negativeAction)
    }

    @Test
    fun proPromptOffersThePurchaseUntilProIsOwned() {
        val pm = core.purchaseManager
        val toggled = mutableListOf<Boolean>()
        var denied = 0
        fun prompt(positive: Boolean) = core.dialogManager.showDialog {
            setTitle("Pro")
            setPurchaseAction(pm, positive, { denied++ }) { _, checked -> toggled += checked }
        }

        val offer = prompt(true)
        assertEquals(activity.getString(R.string.pro_get), offer.text(R.id.dialog_positive))
        assertEquals(activity.getString(R.string.pro_summary), offer.text(R.id.dialog_subtitle))
        assertEquals(activity.getString(R.string.cancel), offer.text(R.id.dialog_negative))
        offer.click(R.id.dialog_positive) // the store stand-in sells nothing
        // Buying launches one billing flow for FEATURE_PREVIEW; since the purchase does not
        // complete, the feature stays unpurchased.
        assertEquals(listOf("FEATURE_PREVIEW"), pm.billing.launchedFlows)
        assertFalse(pm.feature.isPurchased)
        // Leaving the offer through its negative button reports false to the toggle callback.
        prompt(true).click(R.id.dialog_negative)
        assertEquals(listOf(false), toggled)
        val decline = prompt(false)
        assertEquals(activity.getString(R.string.dont_want), decline.text(R.id.dialog_negative))
        // In a negative prompt, the dont_want button counts a denial.
        decline.click(R.id.dialog_negative)
        assertEquals(1, denied)

        // Once this entitlement is stored, the prompt treats pro as owned.
        core.database.purchaseDao.insertEntitlements(listOf(Entitlement("order", "pro", 1L, "token", null, 0x3)))
        val owned = prompt(true)
        assertEquals(activity.getString(R.string.purchase_default), owned.text(R.id.dialog_positive))
        owned.click(R.id.dialog_positive) // owned, the positive button turns the option on
        assertEquals(listOf(false, true), toggled)
        val enable = prompt(false)
        assertEquals(activity.getString(R.string.enable), enable.text(R.id.dialog_positive))
        // Even when pro is owned, the enable button of a negative prompt counts a denial.
        enable.click(R.id.dialog_positive)
        assertEquals(2, denied)
    }
}
