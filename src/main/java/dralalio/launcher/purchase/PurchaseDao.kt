/*
 * Declares storage for entitlements: an observable LiveData list, a one-shot synchronous list,
 * bulk insert and single-field updates.
 */
package dralalio.launcher.purchase

import androidx.lifecycle.LiveData

abstract class PurchaseDao {
    abstract fun getAllEntitlements(): LiveData<List<Entitlement>>

    abstract fun getEntitlements(): List<Entitlement>

    abstract fun insertEntitlements(entitlements: List<Entitlement>)

    /**
     * Each update selects the row by its orderId string and overwrites one column.
     */
    abstract fun updatePurchaseTime(orderId: String, purchaseTime: Long)

    abstract fun updateOrderId(orderId: String, newOrderId: String)

    abstract fun updateJwt(orderId: String, jwt: String)

    abstract fun updateToken(orderId: String, token: String)

    abstract fun updateFlags(orderId: String, flags: Int)

    abstract fun updatePurchaseState(orderId: String, state: Int)

    abstract fun updateSku(orderId: String, sku: String)
}
