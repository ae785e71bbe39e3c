/*
 * Envelope that pairs a SocketDataHead header with a MessageCallBackDeliveryBody. Field
 * initializers build both, so neither part is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageCallBackDeliveryData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageCallBackDeliveryBody body = new MessageCallBackDeliveryBody();

    public MessageCallBackDeliveryData() {
    }
}
