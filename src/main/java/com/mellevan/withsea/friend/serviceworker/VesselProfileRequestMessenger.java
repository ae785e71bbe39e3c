/*
 * Builds a vesselProfileRequest message for one friend. init stores the friend seq and a
 * VesselProfileRequestWorker type. work reads the account seq from the status store and renders
 * the header and body with the profile-request protocol class that ProfileRequestMessenger also
 * uses.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.profile.WSPrtclProfileRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class VesselProfileRequestMessenger implements WSSMessenger {
    private String friendSeq;
    private VesselProfileRequestWorker.VesselProfileRequestWorkerType workType;

    private Context ctx;

    public VesselProfileRequestMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq, VesselProfileRequestWorker.VesselProfileRequestWorkerType workType) {
        this.friendSeq = friendSeq;
        this.workType = workType;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "vesselProfileRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("friendSeq", friendSeq);
            // The type is sent as the string from its toString. If init was never called, workType
            // is null and this line throws; the catch logs it and work returns null.
            maker.setBody("workType", workType.toString());
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclProfileRequest.class);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
