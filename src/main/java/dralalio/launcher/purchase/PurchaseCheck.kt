package dralalio.launcher.purchase

/**
 * Asks the licence server to confirm [purchase]; throws SecurityException when it refuses.
 */
suspend fun checkPurchase(purchase: Entitlement) {
    if (!LicenseServer.confirm(purchase.getPurchaseId(), purchase.getSku(), purchase.getOrderId())) {
        throw SecurityException("Purchase ${purchase.getPurchaseId()} was refused")
    }
}
