/*
 * PIK info message that wraps a SocketDataHead and a SendPIKInfoDataBody, both tagged obj. The
 * constructor creates both, so neither is null afterwards.
 */
package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * 전송하는 PIK 데이터 프로토콜
 */
public class SendPIKInfoData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SendPIKInfoDataBody body;

    public SendPIKInfoData() {
        header = new SocketDataHead();
        body = new SendPIKInfoDataBody();
    }
}
