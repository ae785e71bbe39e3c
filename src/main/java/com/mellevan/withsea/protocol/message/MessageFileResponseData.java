/*
 * Response envelope that pairs a SocketDataHead header with a MessageFileResponseDataBody. Field
 * initializers build both, so neither part is null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageFileResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageFileResponseDataBody body = new MessageFileResponseDataBody();

    public MessageFileResponseData() {
    }
}
