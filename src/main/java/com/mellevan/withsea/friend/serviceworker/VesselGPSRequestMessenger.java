/*
 * Builds a vesselGPSRequest message for one friend. work reads the account seq and the isGpsMark
 * setting from the app's status store when called. It sends them with the friend seq from init,
 * rendered with the GPS-request protocol class.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclGPSRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class VesselGPSRequestMessenger implements WSSMessenger {
    private String friendSeq;

    private Context ctx;

    public VesselGPSRequestMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq) {
        this.friendSeq = friendSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // isGpsMark is read on each work call, so a setting changed after init is still
            // included.
            String isGpsMark = WSUtil.getStatus(WSStatusTypeEnum.isGpsMark);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "vesselGPSRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("isGpsMark", isGpsMark);
            maker.setBody("friendSeq", friendSeq);
            // If a status read or the rendering throws, the exception is logged and null is
            // returned instead of a message.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclGPSRequest.class);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
