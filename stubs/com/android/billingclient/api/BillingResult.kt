// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing), which no open
// registry serves: a response code and its message.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String)
