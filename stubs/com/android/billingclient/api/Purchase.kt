// Stand-in for Play Billing's Purchase (com.android.billingclient:billing), which no open registry
// serves: the getters the launcher reads, over values given when it is made.
package com.android.billingclient.api

class Purchase(
    val orderId: String,
    val purchaseToken: String,
    val sku: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
