/*
 * Enumerates purchase feature values, with UNKNOWN alongside four named entries.
 */
package dralalio.launcher.purchase

enum class PurchaseFeature {
    UNKNOWN,
    BOTTOM_HSI,
    SETTINGS,
    FEATURE_PREVIEW,
    DETAILS
}
