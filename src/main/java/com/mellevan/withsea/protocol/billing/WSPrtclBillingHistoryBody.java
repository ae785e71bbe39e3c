/*
 * Key names for one billing history entry: sale number, item name, description, code and kind, and
 * purchase amount, currency and time. It also names the use flag and time, subscription kind and
 * expiry, and key1. Every value equals its constant's name.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclBillingHistoryBody {
    public static final String saleNo = "saleNo";
    public static final String itemName = "itemName";
    public static final String itemDesc = "itemDesc";
    public static final String purchaseAmt = "purchaseAmt";
    public static final String purchaseCurrency = "purchaseCurrency";
    public static final String purchaseTime = "purchaseTime";
    public static final String useYN = "useYN";
    public static final String useTime = "useTime";
    public static final String key1 = "key1";
    public static final String itemCode = "itemCode";
    public static final String itemDiv = "itemDiv";
    public static final String subscriptionDiv = "subscriptionDiv";
    public static final String subscriptionExpiry = "subscriptionExpiry";
}
