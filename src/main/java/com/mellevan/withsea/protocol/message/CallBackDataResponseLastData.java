/*
 * Response envelope that pairs a SocketDataHead header with a CallBackDataResponseLastDataBody.
 * Field initializers build both, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class CallBackDataResponseLastData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public CallBackDataResponseLastDataBody body = new CallBackDataResponseLastDataBody();

    public CallBackDataResponseLastData() {
    }
}
