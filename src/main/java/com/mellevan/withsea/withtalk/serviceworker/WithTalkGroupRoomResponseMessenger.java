/*
 * Builds the "withTalkGroupRoomInOutResponse" message. It carries two account sequences. The
 * header one is the logged-in account from WSUtil status, and the body one is the value passed to
 * init, alongside the room sequence, date and message kind. WithTalkGroupRoomInOutResponseWorker
 * creates this messenger, calls init and passes it to WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.roomin.WSPrtclWithTalkGroupRoomInOutResponse;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkGroupRoomResponseMessenger implements WSSMessenger {

    private Context ctx;
    private String roomSeq;
    private String msgKind;
    private String accountSeq;
    private String date;

    public WithTalkGroupRoomResponseMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The parameter order is room, account, kind, date, which differs from the field order.
     * Callers must pass values in this order or they end up under the wrong body keys.
     */
    public void init( String roomSeq, String accountSeq, String msgKind, String date){
        this.roomSeq = roomSeq;
        this.accountSeq = accountSeq;
        this.msgKind = msgKind;
        this.date = date;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // The result is null if the status read throws, and an empty JSONObject if getMESSAGE
        // throws. The exception is recorded in both cases.
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "withTalkGroupRoomInOutResponse");
            maker.setHeader("accountSeq", accountseq);

            maker.setBody("roomSeq", this.roomSeq);
            // This body accountSeq is the one from init and can differ from the header's logged-in
            // account.
            maker.setBody("accountSeq", this.accountSeq);
            maker.setBody("date", this.date);
            maker.setBody("msgKind", this.msgKind);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclWithTalkGroupRoomInOutResponse.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
