/*
 * Registration message pairing a header with a RegistDataBody. The constructor overwrites the null
 * field initializers by creating both objects.
 */
package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * 회원 가입 프로토콜
 */
public class RegistData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header = null; ///< 소켓 헤더

    @JsonCsv(mType = JsonCsv.MType.obj)
    public RegistDataBody body = null; ///< 프로토콜 바디

    public RegistData() {
        header = new SocketDataHead();
        body = new RegistDataBody();
    }
}
