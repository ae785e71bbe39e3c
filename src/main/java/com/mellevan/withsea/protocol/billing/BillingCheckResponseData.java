/*
 * Billing check response: a SocketDataHead header and a result body, both created up front.
 * Building the header also reads the app version.
 */
package com.mellevan.withsea.protocol.billing;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class BillingCheckResponseData {
    @JsonCsv(mType = JsonCsv.MType.obj) public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj) public BillingCheckResponseDataBody body = new BillingCheckResponseDataBody();
}
