package dralalio.launcher.purchase

/**
 * A purchase as the launcher keeps it.
 */
interface PurchaseRecord {
    fun getPurchaseId(): String

    fun getOrderId(): String

    /** The product bought: its sku. */
    fun getProductId(): String = getSku()

    fun getPurchaseTimeMillis(): Long

    /** Verified once the store has acknowledged it. */
    fun isVerified(): Boolean = isAcknowledged()

    fun isAcknowledged(): Boolean

    fun getSku(): String
}

typealias FeatureType = PurchaseFeature
