package com.mellevan.withsea.protocol.usage;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * capaNoti: the server's premium capacity notice, and the reply sent back with the same work.
 */
public class CapaNotiData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public CapaNotiDataBody body = new CapaNotiDataBody();

    public CapaNotiData() {
    }
}
