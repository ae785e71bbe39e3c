/*
 * Pairs a SocketDataHead header with a request body, both created at construction so neither
 * starts out null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class WithPOPFileInfoRequestData {

    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();

    @JsonCsv(mType = JsonCsv.MType.obj)
    public WithPOPFileInfoRequestDataBody body = new WithPOPFileInfoRequestDataBody();
}
