/*
 * Holds one stored purchase as a PurchaseRecord, keeping its state in a single flags bit field.
 * Each is* check tests one bit mask. isEntitled combines the owned, acknowledged, refunded and
 * blocked checks into the final grant decision.
 */
package dralalio.launcher.purchase

class Entitlement internal constructor(
    private val orderId: String,
    private val sku: String,
    private val purchaseTime: Long,
    private val token: String,
    private val jwt: String?,
    private var flags: Int
) : PurchaseRecord {
    /**
     * The purchase id is the stored orderId, while the order id below is the token, the same
     * mapping PurchaseData uses.
     */
    override fun getPurchaseId(): String {
        return orderId
    }

    override fun getOrderId(): String {
        return token
    }

    override fun getProductId(): String {
        // Appends the raw flags to the inherited id, so flags 3 adds the suffix "--F3".
        return super.getProductId() + "--F" + flags
    }

    override fun getPurchaseTimeMillis(): Long {
        return purchaseTime
    }

    override fun isVerified(): Boolean {
        return super.isVerified()
    }

    fun isRefunded(): Boolean {
        return flags and 0x10 == 0x10
    }

    fun getJwt(): String? {
        return jwt
    }

    fun isBlocked(): Boolean {
        // Bit 0x80 blocks the purchase explicitly, and any sku containing "test" is blocked
        // whatever the flags hold.
        val blocked = flags and 0x80 == 0x80
        return blocked || isTestSku()
    }

    override fun isAcknowledged(): Boolean {
        return flags and 0x2 == 0x2
    }

    fun isOwned(): Boolean {
        return flags and 0x1 == 0x1
    }

    fun isCanceled(): Boolean {
        return flags and 0x8 == 0x8
    }

    fun isPending(): Boolean {
        return flags and 0x20 == 0x20
    }

    /**
     * The canceled and pending bits are not consulted. For example, flags 0x3 on a non-test sku is
     * entitled, but 0x13 is not, because bit 0x10 marks it refunded.
     */
    fun isEntitled(): Boolean {
        return isOwned() && isAcknowledged() && !isRefunded() && !isBlocked()
    }

    override fun toString(): String {
        return "PE(sku='${getSku()}', jwtNotNull=${jwt != null}, flags=$flags)"
    }

    fun getFlags(): Int {
        return flags
    }

    override fun getSku(): String {
        return sku
    }

    fun isTestSku(): Boolean {
        return getSku().contains("test")
    }

}
