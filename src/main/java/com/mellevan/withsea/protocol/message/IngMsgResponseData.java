/*
 * Response envelope that pairs a SocketDataHead header with an IngMsgResponseDataBody. Both are
 * created by field initializers, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class IngMsgResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public IngMsgResponseDataBody body = new IngMsgResponseDataBody();

    public IngMsgResponseData() {
    }
}
