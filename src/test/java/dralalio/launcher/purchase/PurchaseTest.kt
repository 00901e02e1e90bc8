/*
 * Covers the purchase layer. This includes the DAO that stores entitlements and updates single
 * fields by purchase id, the flag rules that decide entitlement, the PurchaseFlags checks that
 * change with screen width, the wrapper around a billing Purchase, and a stored purchase that
 * stays unpaid across restarts and refreshes. Observed entitlement lists arrive only after the
 * main looper is idled.
 */
package dralalio.launcher.purchase

import android.os.Looper
import com.android.billingclient.api.Purchase
import dralalio.launcher.LauncherApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val core = (RuntimeEnvironment.getApplication() as LauncherApplication).core
    private val dao = core.database.purchaseDao

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun entitlementsAreStoredUpdatedByOrderIdAndObserved() {
        val seen = mutableListOf<List<String>>()
        // Each emission is recorded as lines of "purchaseId sku flags", so seen.last() holds the
        // state after all the updates.
        dao.getAllEntitlements().observeForever { list -> seen += list.map { "${it.getPurchaseId()} ${it.getSku()} ${it.getFlags()}" } }
        dao.insertEntitlements(listOf(Entitlement("a", "pro", 1L, "ta", null, 1), Entitlement("b", "pro", 2L, "tb", "jwt", 3)))
        dao.updateFlags("a", 3)
        dao.updateSku("b", "pro_sub")
        dao.updateJwt("a", "j")
        dao.updateToken("a", "t2")
        dao.updatePurchaseTime("a", 5L)
        dao.updatePurchaseState("a", 1)
        // The names cross over: updateOrderId sets what getPurchaseId returns, and updateToken
        // sets what getOrderId returns, as the assertions here and in entitlementFlagRules show.
        dao.updateOrderId("b", "c")
        idle()
        assertEquals(listOf("c pro_sub 3", "a pro 3"), seen.last())
        val a = dao.getEntitlements().single { it.getPurchaseId() == "a" }
        assertEquals("t2", a.getOrderId())
        assertEquals("j", a.getJwt())
        assertEquals(5L, a.getPurchaseTimeMillis())
    }

    @Test
    fun entitlementFlagRules() {
        // Builds an entitlement with the given flags and sku, using purchase id "order" and order
        // id "token".
        fun e(flags: Int, sku: String = "pro") = Entitlement("order", sku, 1L, "token", null, flags)
        assertTrue(e(0x3).isEntitled())
        assertTrue(e(0x3 or 0x8 or 0x20).isEntitled())
        // 0x3, alone or together with 0x8 and 0x20, counts as entitled; 0x1, 0x2, 0x13 and 0x83 do
        // not.
        for (flags in intArrayOf(0x1, 0x2, 0x13, 0x83)) assertFalse(e(flags).isEntitled())
        // The sku "pro_test" is not entitled even with 0x3, and it reports as blocked.
        assertFalse(e(0x3, "pro_test").isEntitled())
        assertTrue(e(0x3, "pro_test").isBlocked())
        assertEquals("order", e(0x3).getPurchaseId())
        assertEquals("token", e(0x3).getOrderId())
        // The product id joins the sku and the flags as shown, so flags 3 give "pro--F3".
        assertEquals("pro--F3", e(0x3).getProductId())
        assertEquals("PE(sku='pro', jwtNotNull=false, flags=3)", e(0x3).toString())
    }

    @Test
    fun purchaseFlagsAreVerifiedOnPhonesOrWhenPurchasableOrRestorable() {
        assertTrue(PurchaseFlags(false, false, false, false, false).isVerified())
        assertTrue(PurchaseFlags(false, false, false, false, false).isAcknowledged())
        assertFalse(PurchaseFlags(false, false, true, false, false).isAcknowledged())
        // The qualifier holds for the rest of this test: flags that were verified on the default
        // configuration fail once sw600dp applies, unless the second argument is true.
        RuntimeEnvironment.setQualifiers("sw600dp")
        assertFalse(PurchaseFlags(false, false, true, false, false).isVerified())
        assertTrue(PurchaseFlags(false, true, false, false, false).isVerified())
        assertFalse(PurchaseFlags(true, false, false, false, false).isAcknowledged())
    }

    @Test
    fun purchaseDataReadsTheBillingPurchase() {
        val data = PurchaseData(Purchase("order", "token", "pro", 7L, Purchase.PurchaseState.PURCHASED, true, false))
        assertEquals(listOf("order", "token", "pro", "pro"), listOf(data.getPurchaseId(), data.getOrderId(), data.getProductId(), data.getSku()))
        assertEquals(7L, data.getPurchaseTimeMillis())
        assertTrue(data.isAcknowledged())
    }

    @Test
    fun aPurchaseTheLicenceServerRefusesNeverCountsAsPaid() {
        // The purchase is recorded with billing, and onCreate then starts the app again so that
        // its new core reads it.
        core.purchaseManager.billing.recordPurchase(Purchase("order", "token", "pro", 7L, Purchase.PurchaseState.PURCHASED, true, false))
        val app = RuntimeEnvironment.getApplication() as LauncherApplication
        app.onCreate() // a new start reads the store
        val pm = app.core.purchaseManager
        val dao = app.core.database.purchaseDao
        // In each of three rounds of checking, idling and refreshing, the stored flags stay 0x83,
        // the billing state is not pro and the licence is not premium.
        repeat(3) {
            assertEquals(0x83, dao.getEntitlements().single().getFlags())
            assertFalse(pm.billingState().isPro())
            idle()
            assertFalse(pm.license.isPremium)
            pm.refresh()
        }
        // Verifying the stored entitlement directly throws SecurityException.
        assertThrows(SecurityException::class.java) { runBlocking { PurchaseVerifier().verifyPurchase(dao.getEntitlements().single()) } }
    }
}
