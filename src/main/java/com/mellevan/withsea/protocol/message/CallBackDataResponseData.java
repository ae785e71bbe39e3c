/*
 * Response envelope with a SocketDataHead header and a CallBackDataResponseDataBody. Field
 * initializers create both, so a new instance never starts with either part null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class CallBackDataResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public CallBackDataResponseDataBody body = new CallBackDataResponseDataBody();

    public CallBackDataResponseData() {
    }
}
