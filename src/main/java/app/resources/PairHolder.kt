/*
 * Carries one FirstItem and one SecondItem together through two read-only properties.
 */
package app.resources

class PairHolder(val first: FirstItem, val second: SecondItem)
