/*
 * Builds the "grpJoinerRefresh" request for one group room. The header has the logged-in account
 * sequence read from WSUtil status, and the body has the room sequence set by init. No Context is
 * needed. WithTalkGroupRoomJoinerRefreshWorker calls init before passing the messenger to
 * WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.message.WSPrtclGrpJoinerRefresh;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkGroupRoomJoinerRefreshMessenger implements WSSMessenger {

    private String roomSeq;

    public WithTalkGroupRoomJoinerRefreshMessenger(){

    }

    public void init(String roomSeq){
        this.roomSeq=roomSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // The result is null if the status read throws, and an empty JSONObject if getMESSAGE
        // throws. Either way the exception is recorded, not rethrown.
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "grpJoinerRefresh");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("roomSeq", this.roomSeq);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclGrpJoinerRefresh.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
