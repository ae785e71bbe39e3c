/*
 * Key name for the billing check request's productDiv field.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclBillingCheckRequest {
    public static final String productDiv = "productDiv";
}
