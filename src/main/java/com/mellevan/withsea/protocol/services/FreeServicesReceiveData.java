/*
 * Wraps a SocketDataHead header and a FreeServicesReceiveDataBody, both marked JsonCsv obj and
 * created with the instance, so neither starts out null.
 */
package com.mellevan.withsea.protocol.services;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FreeServicesReceiveData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = JsonCsv.MType.obj)
    public FreeServicesReceiveDataBody body = new FreeServicesReceiveDataBody();
}
