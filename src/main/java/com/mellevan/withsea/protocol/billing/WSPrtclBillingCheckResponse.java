/*
 * Key names matching the five BillingCheckResponseDataBody fields. Each value equals its
 * constant's name.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclBillingCheckResponse {
    public static final String useYN = "useYN";
    public static final String productDiv = "productDiv";
    public static final String subscriptionDiv = "subscriptionDiv";
    public static final String finishDate = "finishDate";
    public static final String saleDate = "saleDate";
}
