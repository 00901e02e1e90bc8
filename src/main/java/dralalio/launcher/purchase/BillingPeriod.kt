/*
 * Enumerates the three billing periods: monthly, yearly and lifetime.
 */
package dralalio.launcher.purchase

enum class BillingPeriod { MONTHLY, YEARLY, LIFETIME }
