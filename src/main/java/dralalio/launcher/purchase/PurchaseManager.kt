package dralalio.launcher.purchase

import android.content.Context
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.util.findActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Pro purchase: what the store reports is kept as entitlements, each checked with the licence
 * server; Pro is owned while one of them is entitled.
 */
class PurchaseManager(private val context: Context, private val dao: PurchaseDao, private val scope: CoroutineScope) {
    val billing = BillingClient(context)
    private val verifier = PurchaseVerifier()

    /** Whether Pro is owned, read when asked. */
    inner class ProState {
        fun isPro(): Boolean = dao.getEntitlements().any { it.isEntitled() }
        val isPurchased: Boolean get() = isPro()
        val isPremium: Boolean get() = isPro()
    }

    fun billingState() = ProState()
    val feature get() = ProState()
    val license get() = ProState()

    /** The offer to show in place of a feature that needs Pro. */
    class Preview(val message: CharSequence, val positiveText: CharSequence, val onClick: (View) -> Unit)

    fun preview(upgrade: Boolean, type: FeatureType): Preview = Preview(
        context.getText(if (upgrade) R.string.pro_upgrade else R.string.pro_get),
        context.getText(R.string.pro_summary)
    ) { view -> view.context.findActivity()?.let { billing.launchBillingFlow(it, type.name) } }

    /**
     * Stores what the store reports as bought, blocked until the licence server confirms it, then has
     * each purchase confirmed.
     */
    fun refresh() {
        billing.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases ->
            val entitlements = purchases.map { toEntitlement(it) }
            dao.insertEntitlements(entitlements)
            scope.launch { entitlements.forEach { verify(it) } }
        }
    }

    /** Only a purchase the licence server confirms is unblocked; a refusal or any failure leaves it blocked. */
    suspend fun verify(entitlement: Entitlement) {
        try {
            verifier.verifyPurchase(entitlement)
        } catch (failed: Exception) {
            return
        }
        dao.updateFlags(entitlement.getPurchaseId(), entitlement.getFlags() and BLOCKED.inv())
    }

    private fun toEntitlement(purchase: Purchase): Entitlement {
        val data = PurchaseData(purchase)
        val flags = (if (data.isAcknowledged()) 0x2 else 0) or when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> 0x1
            Purchase.PurchaseState.PENDING -> 0x20
            else -> 0
        }
        return Entitlement(data.getPurchaseId(), data.getSku(), data.getPurchaseTimeMillis(), data.getOrderId(), null, flags or BLOCKED)
    }

    private companion object {
        const val BLOCKED = 0x80
    }
}
