/*
 * Holds one product entry for the billing list, pairing a Play Store SkuDetails with server-side
 * fields and flags for the first subscription item, the first in-app item and a footer row.
 */
package com.mellevan.withsea.more.billing;

import com.android.billingclient.api.SkuDetails;

public class ProductItem {
    public SkuDetails playStoreItem;

    public String itemName;
    public ServerProductItem.ItemType itemType;
    public String paidTerm;     //구독기간
    public String descHtml;     //구독설명html

    public String freeYN;
    public String freeHtml;
    public int itemOrder;

    public boolean subscriptionFirstItem = false;
    public boolean inAppFirstItem = false;

    public boolean footer = false;

    /**
     * Returns the store description, not a title, and gives the literal string "NULL" when no
     * store item is attached.
     */
    public String getName() {
        if(playStoreItem==null) return "NULL";
        else return playStoreItem.getDescription();
    }

}
