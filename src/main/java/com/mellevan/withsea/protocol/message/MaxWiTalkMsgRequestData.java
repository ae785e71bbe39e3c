/*
 * Request that carries only a SocketDataHead header and has no body field. The header is created
 * at construction, so it is not null at the start.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MaxWiTalkMsgRequestData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();

    public MaxWiTalkMsgRequestData() {
    }
}
