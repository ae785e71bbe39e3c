/*
 * Wraps a SocketDataHead header and a SosReceiveResponseDataBody, both marked JsonCsv obj and
 * created with the instance, so neither starts out null.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class SosReceiveResponseData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SosReceiveResponseDataBody body = new SosReceiveResponseDataBody();
}
