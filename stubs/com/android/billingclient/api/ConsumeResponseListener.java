/* Stand-in for the Play Billing Library 1.x API (com.android.billingclient.api), which no registry serves in that form: only what more/billing uses. */
package com.android.billingclient.api;

/** Told the result of consuming a purchase. */
public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
