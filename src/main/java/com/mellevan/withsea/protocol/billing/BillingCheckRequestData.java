/*
 * Billing check request: a SocketDataHead header plus a body holding productDiv. Both are built on
 * construction, so neither starts null.
 */
package com.mellevan.withsea.protocol.billing;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class BillingCheckRequestData {
    @JsonCsv(mType = JsonCsv.MType.obj) public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj) public BillingCheckRequestDataBody body = new BillingCheckRequestDataBody();
}
