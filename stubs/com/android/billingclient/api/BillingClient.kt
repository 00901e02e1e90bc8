// Stand-in for Play Billing's client (com.android.billingclient:billing), which no open registry
// serves. There is no store here: it reports no purchases and refuses to sell. Only a test's own
// call to recordPurchase adds a purchase for it to report.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class BillingClient(@Suppress("UNUSED_PARAMETER") context: Context) {
    private val purchases = mutableListOf<Purchase>()

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), purchases.filter { skuType == SkuType.INAPP })
    }

    fun launchBillingFlow(activity: Activity, sku: String): BillingResult =
        BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store to buy $sku from")

    /** For tests: a purchase the store reports from now on. */
    fun recordPurchase(purchase: Purchase) {
        purchases += purchase
    }
}
