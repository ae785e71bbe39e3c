/* Stand-in for the Play Billing Library 1.x API (com.android.billingclient.api), which no registry serves in that form: only what more/billing uses. */
package com.android.billingclient.api;

/** Told how the connection to the billing service went. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
