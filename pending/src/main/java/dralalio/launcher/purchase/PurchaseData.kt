package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase

/**
 * Each getter reads straight from the wrapped billing Purchase.
 */
class PurchaseData internal constructor(private val purchase: Purchase) : PurchaseRecord {
    override fun getPurchaseId(): String {
        return purchase.uHg827k7dchaBr7EjXawH6xTWE()
    }

    override fun getOrderId(): String {
        return purchase.REcUY9Vra0Q2k8W3nnucv0Ee()
    }

    override fun getProductId(): String {
        // Keeps the PurchaseRecord default, with no flags suffix.
        return super.getProductId()
    }

    override fun getPurchaseTimeMillis(): Long {
        return purchase.UHUdfo75LwiPXKpiK()
    }

    override fun isAcknowledged(): Boolean {
        return purchase.bpPWqvBMnV9XFfJRt2()
    }

    override fun getSku(): String {
        return purchase.uCIAQuFRrN()
    }
}
