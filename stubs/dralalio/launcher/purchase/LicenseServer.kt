// Stand-in for the licence server that confirms purchases; it is not here, so it refuses every
// purchase it is asked about.
package dralalio.launcher.purchase

object LicenseServer {
    @Suppress("UNUSED_PARAMETER")
    fun confirm(orderId: String, sku: String, token: String): Boolean = false
}
