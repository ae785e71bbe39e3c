/*
 * Key names for an earlier billing entry: sale number, product name, ID, description and kind, and
 * item type. It also names the paid term and unit, purchase token, order ID, and purchase and
 * finish times. Each value equals its constant's name.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclPrevBillingBody {
    public static final String saleNo = "saleNo";
    public static final String productDesc = "productDesc";
    public static final String productDiv = "productDiv";
    public static final String itemType = "itemType";
    public static final String productName = "productName";
    public static final String productId = "productId";
    public static final String paidTerm = "paidTerm";
    public static final String paidTermUnit = "paidTermUnit";
    public static final String purchaseToken = "purchaseToken";
    public static final String orderId = "orderId";
    public static final String purchaseTime = "purchaseTime";
    public static final String finishTime = "finishTime";
}
