/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by any registry reachable
 * here): only the members the app calls, under their real names. There is no store behind it.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
