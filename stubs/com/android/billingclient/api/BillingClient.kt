// Stand-in for Play Billing's client (com.android.billingclient:billing), which no open registry
// serves. There is no store here: it reports no purchases and refuses to sell. Only a test's own
// call to recordPurchase adds a purchase for it to report; like the store's, the purchases are kept
// on the device, so every client made later reports them too.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class BillingClient(context: Context) {
    private val store = context.getSharedPreferences("billing_purchases", Context.MODE_PRIVATE)

    /** The skus of the billing flows asked for, in order. */
    val launchedFlows = mutableListOf<String>()

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val purchases = store.all.values.filter { skuType == SkuType.INAPP }.map { value ->
            val f = (value as String).split('\n')
            Purchase(f[0], f[1], f[2], f[3].toLong(), f[4].toInt(), f[5].toBoolean(), f[6].toBoolean())
        }
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), purchases)
    }

    fun launchBillingFlow(activity: Activity, sku: String): BillingResult {
        launchedFlows += sku
        return BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store to buy $sku from")
    }

    /** For tests: a purchase the store reports from now on. */
    fun recordPurchase(purchase: Purchase) {
        store.edit().putString(purchase.orderId, with(purchase) {
            listOf(orderId, purchaseToken, sku, purchaseTime, purchaseState, isAcknowledged, isAutoRenewing).joinToString("\n")
        }).apply()
    }
}
