/*
 * Builds an "ingWithTalkMsgRequest" request for one message in a send room. It fills an
 * IngMsgRequestData and serialises it with Gson, unlike the other messengers, which use
 * WSSMessgeMaker. WithTalkIngMsgWorker supplies the room and message sequences through init.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.message.IngMsgRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkIngMsgMessenger implements WSSMessenger {

    private Context ctx;
    private String sendroomseq;
    private String msgseq;

    public WithTalkIngMsgMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String sendroomseq, String msgseq){
        this.sendroomseq=sendroomseq;
        this.msgseq=msgseq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // The result stays null on any failure, including a failed status read or a failed JSON
        // parse, because the object is only assigned on success.
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            IngMsgRequestData md = new IngMsgRequestData();
            md.header.accountSeq = accountseq;
            md.header.work = "ingWithTalkMsgRequest";
            md.body.msgSeq = this.msgseq;
            md.body.sendRoomSeq = this.sendroomseq;
            // Serialising to a string and parsing it back produces the org.json JSONObject that
            // work must return.
            cbjson = new JSONObject(new Gson().toJson(md));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
