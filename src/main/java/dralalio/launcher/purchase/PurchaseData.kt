/*
 * Adapts a billing library Purchase to PurchaseRecord by forwarding each field. Live purchases and
 * stored Entitlements can then be handled through one interface.
 */
package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase

class PurchaseData internal constructor(private val purchase: Purchase) : PurchaseRecord {
    override fun getPurchaseId(): String {
        return purchase.orderId
    }

    /**
     * Reports the purchase token as the order id, matching Entitlement.
     */
    override fun getOrderId(): String {
        return purchase.purchaseToken
    }

    override fun getProductId(): String {
        return super.getProductId()
    }

    override fun getPurchaseTimeMillis(): Long {
        return purchase.purchaseTime
    }

    override fun isAcknowledged(): Boolean {
        return purchase.isAcknowledged
    }

    override fun getSku(): String {
        return purchase.sku
    }
}
