/*
 * Wraps a SocketDataHead header and a SosDataBody, each marked JsonCsv obj and built when the
 * instance is created.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class SosData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SosDataBody body = new SosDataBody();
}
