/*
 * Builds the read-callback message for the WithTalk message given to init(), addressed to the
 * room's joined member list. work() picks the request form from the transmission quality and fills
 * the sender, message sequence, room, place and recipient fields. Only after the JSON is built
 * does it mark the local message with status "5".
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.message.MessageCallBackData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WithTalkCallBackMessenger implements WSSMessenger {

    private WithTalkModel wtm;
    private String roomseq;
    private String sendRoomSeq;
    private Context ctx;

    public WithTalkCallBackMessenger(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq, String sendRoomSeq, WithTalkModel wtm){
        this.roomseq = roomseq;
        this.sendRoomSeq = sendRoomSeq;
        this.wtm = wtm;
    }

    @Override
    public JSONObject work(WSSData wssd) {

        JSONObject cbjson = null;

        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            List<String> list = WithTalkRoomModel.getJoinsSeqList(roomseq);

            MessageCallBackData md = new MessageCallBackData();

            // Quality "S" sends the msgcb form and any other value sends msgcblast. The body is
            // filled the same way for both.
            if(WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("S")){
                md.header.work = "msgcb";
            } else {
                md.header.work = "msgcblast";
            }
            md.header.accountSeq = accountseq;

            md.body.fromAccountSeq = wtm.getSENDERSEQ(); // 메시지 보낸 사람,
            md.body.msgSeq = wtm.getSENDMSGSEQ(); // 메시지의 순번 송신자와 주고 받는 메시지의 순번
            // A non-null sendRoomSeq takes precedence over roomseq as the room named in the
            // callback.
            if(sendRoomSeq != null) {

                md.body.roomSeq = sendRoomSeq;

            } else {

                md.body.roomSeq = roomseq;

            }
            md.body.cbPlace = WSUtil.getStatus(WSStatusTypeEnum.placeName);
            md.body.toAccountSeq = StringUtils.join(list, ",");
            md.body.status = "03";
            md.body.msgType = "WithTalk";

            String json = new Gson().toJson(md);

            cbjson = new JSONObject(json);

            // Status "5" is set only after serialization succeeds, so if any earlier step throws,
            // the local status stays unchanged and the failure is logged with the model attached.
            WithTalkModel.setStatus(wtm.getMSGSEQ(),"5");

        }catch(Exception e){

            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(this.wtm));

        }

        return cbjson;
    }


}
