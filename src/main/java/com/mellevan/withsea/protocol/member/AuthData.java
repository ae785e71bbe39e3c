/*
 * Authentication message holding a header and an AuthDataBody. The fields are declared null, but
 * the constructor replaces both with fresh objects straight after.
 */
package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * 인증정보
 */
public class AuthData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = null;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public AuthDataBody body = null;

    public AuthData() {
        header = new SocketDataHead();
        body = new AuthDataBody();
    }
}
