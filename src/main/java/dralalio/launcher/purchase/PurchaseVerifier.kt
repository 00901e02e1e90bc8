/*
 * Suspending wrapper that hands one Entitlement to checkPurchase.
 */
package dralalio.launcher.purchase

class PurchaseVerifier {
    suspend fun verifyPurchase(purchase: Entitlement) {
        checkPurchase(purchase)
    }
}
