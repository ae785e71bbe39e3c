/*
 * Key names for a product item: code, name, description, kind, type and order, free flag, paid
 * term and unit, and HTML texts. Each value equals its constant's name, so the subscriptDIv key
 * keeps that exact spelling.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclProductItem {
    public static final String itemCode = "itemCode";
    public static final String itemName = "itemName";
    public static final String itemDesc = "itemDesc";
    public static final String itemDiv = "itemDiv";
    public static final String freeYN = "freeYN";
    public static final String subscriptDIv = "subscriptDIv";
    public static final String paidTerm = "paidTerm";
    public static final String paidTermUnit = "paidTermUnit";
    public static final String descHtml = "descHtml";
    public static final String itemOrder = "itemOrder";
    public static final String itemType = "itemType";
    public static final String freeHtml = "freeHtml";
}
