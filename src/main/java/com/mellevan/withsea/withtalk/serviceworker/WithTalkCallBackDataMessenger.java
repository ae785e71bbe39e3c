/*
 * Builds the callback-data request for one WithTalk room from comma-separated message and sender
 * sequence lists. These lists come from init(), which must run before work(). The
 * transmission-quality status picks one of two request forms. The result is a Gson-serialized
 * CallBackDataRequestData reparsed as a JSONObject.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.message.CallBackDataRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class WithTalkCallBackDataMessenger implements WSSMessenger {

    private String roomseq;
    private String msgList;
    private String senderList;
    private Context ctx;

    public WithTalkCallBackDataMessenger(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq, String msgList, String senderList){
        this.roomseq = roomseq;
        this.msgList = msgList;
        this.senderList = senderList;
    }

    @Override
    public JSONObject work(WSSData wssd) {

        JSONObject cbjson = null;

        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            CallBackDataRequestData md = new CallBackDataRequestData();

            // Quality "S" selects msgcbDatReq, which carries the message sequence list. Any other
            // value selects msgcbDatReqLast, which leaves msgSeq unset and sends only a
            // de-duplicated sender list.
            if(WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("S")){
                md.header.work = "msgcbDatReq";
                md.body.msgSeq = msgList;
            } else {
                md.header.work = "msgcbDatReqLast";

                // 중복 송신자 삭제
                ArrayList<String> senderArrayList = new ArrayList<String>();
                // First-occurrence order is kept, so "7,3,7,5" becomes "7,3,5". The result
                // overwrites the senderList field. A null senderList throws here, which is logged
                // and makes work() return null.
                String[] arr = senderList.split(",");

                for(int i = 0; i < arr.length; i++) {
                    if(!senderArrayList.contains(arr[i])) {
                        senderArrayList.add(arr[i]);
                    }
                }
                senderList = TextUtils.join(",", senderArrayList);
            }
            md.header.accountSeq = accountseq;

            md.body.roomSeq = this.roomseq;
            md.body.senderSeq = senderList;
            md.body.msgType = "WithTalk";
            String json = new Gson().toJson(md);

            cbjson = new JSONObject(json);
        } catch(Exception e) {

            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
