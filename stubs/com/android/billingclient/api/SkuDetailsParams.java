/* Stand-in for the Play Billing Library 1.x API (com.android.billingclient.api), which no registry serves in that form: only what more/billing uses. */
package com.android.billingclient.api;

import java.util.List;

/** Which products to ask details for. */
public class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
