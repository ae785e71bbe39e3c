/*
 * Body of a billing check response, with a use flag, product and subscription kinds, and finish
 * and sale dates. All five are strings that start empty rather than null.
 */
package com.mellevan.withsea.protocol.billing;

import com.mellevan.withsea.protocol.JsonCsv;

public class BillingCheckResponseDataBody {
    @JsonCsv(mType = JsonCsv.MType.value) public String useYN = "";
    @JsonCsv(mType = JsonCsv.MType.value) public String productDiv = "";
    @JsonCsv(mType = JsonCsv.MType.value) public String subscriptionDiv = "";
    @JsonCsv(mType = JsonCsv.MType.value) public String finishDate = "";
    @JsonCsv(mType = JsonCsv.MType.value) public String saleDate = "";
}
