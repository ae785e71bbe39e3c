/*
 * An exit reply that pairs a SocketDataHead header with an ExitResponseDataBody, both tagged
 * JsonCsv obj and created when the fields are initialized, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.exit;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class ExitResponseData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();

    @JsonCsv(mType = JsonCsv.MType.obj)
    public ExitResponseDataBody body = new ExitResponseDataBody();

}
