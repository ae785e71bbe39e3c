/*
 * Builds the "withTalkGroupRoomCheck" request for one room. The header holds the logged-in account
 * sequence read from WSUtil status, and the body holds the room sequence given to init.
 * WithTalkGroupRoomCheckWorker creates this messenger, calls init, and passes it to
 * WSService.serviceWork, which calls work.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.message.WSPrtclWithTalkGroupRoomCheck;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkGroupRoomCheckMessenger implements WSSMessenger {

    private Context ctx;
    private String roomSeq;

    public WithTalkGroupRoomCheckMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String roomSeq){
        this.roomSeq=roomSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // The result is null if reading the status throws, and an empty JSONObject if building the
        // message fails. Both are returned after the exception is recorded.
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "withTalkGroupRoomCheck");
            maker.setHeader("accountSeq", accountseq);
            // roomSeq is null here if init was never called.
            maker.setBody("roomSeq", this.roomSeq);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclWithTalkGroupRoomCheck.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
