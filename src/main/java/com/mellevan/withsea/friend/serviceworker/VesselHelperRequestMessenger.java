/*
 * Builds a vesselHelperRequest message for one friend. It holds the account seq and isGpsMark read
 * from the status store, plus the friend seq from init. It is rendered with the same GPS-request
 * protocol class as VesselGPSRequestMessenger and differs in the work name and the order of the
 * body fields.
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

public class VesselHelperRequestMessenger implements WSSMessenger {
    private String friendSeq;

    private Context ctx;

    public VesselHelperRequestMessenger(Context ctx) {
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
            String isGpsMark = WSUtil.getStatus(WSStatusTypeEnum.isGpsMark);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "vesselHelperRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("friendSeq", friendSeq);
            maker.setBody("isGpsMark", isGpsMark);
            // Any exception from the status reads or the rendering is logged, and work returns
            // null.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclGPSRequest.class);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
