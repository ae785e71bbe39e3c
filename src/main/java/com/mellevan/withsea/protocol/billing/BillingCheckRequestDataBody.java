/*
 * Request body with one field, productDiv, which starts as an empty string.
 */
package com.mellevan.withsea.protocol.billing;

import com.mellevan.withsea.protocol.JsonCsv;

public class BillingCheckRequestDataBody {
    @JsonCsv(mType = JsonCsv.MType.value) public String productDiv = "";
}
