/*
 * Request envelope that pairs a SocketDataHead header with a CallBackDataRequestDataBody. The
 * constructor builds both parts, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class CallBackDataRequestData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = MType.obj)
    public CallBackDataRequestDataBody body;

    public CallBackDataRequestData() {
        header = new SocketDataHead();
        body = new CallBackDataRequestDataBody();
    }
}
