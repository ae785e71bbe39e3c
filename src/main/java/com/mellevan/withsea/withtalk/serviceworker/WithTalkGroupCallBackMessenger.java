/*
 * Builds the "gmsgcb" group callback request for one room. The header takes the logged-in account
 * sequence from WSUtil status, and the body takes the room sequence set by init.
 * WithTalkGroupCallBackWorker calls init before handing the messenger to WSService.serviceWork,
 * which calls work.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.message.WSPrtclGrpMsgCallBack;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkGroupCallBackMessenger implements WSSMessenger {

    private Context ctx;
    private String roomseq;

    public WithTalkGroupCallBackMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String roomseq){
        this.roomseq=roomseq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // The return value depends on where a failure happens. It is null if reading the account
        // status throws, and an empty JSONObject if getMESSAGE throws. Exceptions are recorded
        // rather than rethrown.
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "gmsgcb");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("roomSeq", this.roomseq);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclGrpMsgCallBack.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
