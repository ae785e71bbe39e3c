/*
 * Wraps a SocketDataHead header and an SMSSendResponseDataBody; both fields are marked JsonCsv obj
 * and are created with the instance.
 */
package com.mellevan.withsea.protocol.sms;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class SMSSendResponseData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SMSSendResponseDataBody body = new SMSSendResponseDataBody();
}
