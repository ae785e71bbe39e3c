/*
 * Request envelope that pairs a SocketDataHead header with an IngMsgRequestDataBody. Both are
 * created when the object is built, so neither starts out null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class IngMsgRequestData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public IngMsgRequestDataBody body = new IngMsgRequestDataBody();

    public IngMsgRequestData() {
    }
}
