/* Stand-in for the Play Billing Library 1.x API (com.android.billingclient.api), which no registry serves in that form: only what more/billing uses. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing service that answers unpaid: setup reports BILLING_UNAVAILABLE, no product has
 * details, nothing is owned and a purchase flow fails with BILLING_UNAVAILABLE. Nothing here makes a
 * purchase owned: only a test, from the test tree, can set the two fields below; consuming an owned
 * purchase with its token removes it.
 * Listeners are told on the main thread.
 */
public class BillingClient {

    /** Response codes. */
    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static String testPurchaseType;
    private static Purchase testPurchase;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
            }
        });
    }

    /** Nothing to release. */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            if (testPurchase != null && skuType.equals(testPurchaseType))
                return new Purchase.PurchasesResult(new ArrayList<Purchase>(Collections.singletonList(testPurchase)));
        }
        return new Purchase.PurchasesResult(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, new ArrayList<SkuDetails>());
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode;
        synchronized (BillingClient.class) {
            boolean owned = testPurchase != null && testPurchase.getPurchaseToken().equals(purchaseToken);
            if (owned)
                testPurchase = null;
            responseCode = owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
