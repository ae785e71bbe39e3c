/*
 * Wraps a SocketDataHead header and a SosReceiveDataBody, both marked JsonCsv obj and created
 * along with the instance.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class SosReceiveData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SosReceiveDataBody body = new SosReceiveDataBody();
}
