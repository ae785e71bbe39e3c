/*
 * Builds the request for the highest WiTalk message sequence: work() fills only the header of a
 * MaxWiTalkMsgRequestData, with the work name and the stored account sequence.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.message.MaxWiTalkMsgRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * 위 톡 최대 메시지 순번 조회를 위한 메신저
 */
public class WiTalkMaxMsgSeqMessenger implements WSSMessenger{

    private Context ctx;

    public WiTalkMaxMsgSeqMessenger(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public JSONObject work(WSSData wssd) {

        JSONObject cbjson = null;

        try {

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            MaxWiTalkMsgRequestData md = new MaxWiTalkMsgRequestData();
            md.header.work = "maxWitalkMsgseqRequest";
            md.header.accountSeq = accountseq;

            // Serializing with Gson and then reparsing turns the typed request into the org.json
            // form that work() must return. Any failure is logged and null is returned.
            String json = new Gson().toJson(md);

            cbjson = new JSONObject(json);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
