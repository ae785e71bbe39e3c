/*
 * Wraps a SocketDataHead header and an SMSSendDataBody, both marked JsonCsv obj and created with
 * the instance, so neither starts out null.
 */
package com.mellevan.withsea.protocol.sms;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class SMSSendData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SMSSendDataBody body = new SMSSendDataBody();
}
