/*
 * Builds the profileRequest message that asks the service for a friend's profile. init stores the
 * friend seq and the request type. work, called by the service, reads the account seq from the
 * status store and packs everything into a header and body rendered with the profile-request
 * protocol class.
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

public class ProfileRequestMessenger implements WSSMessenger {
    private String friendSeq;
    private ProfileRequestWorker.ProfileRequestWorkerType workType;

    private Context ctx;

    public ProfileRequestMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq, ProfileRequestWorker.ProfileRequestWorkerType workType) {
        this.friendSeq = friendSeq;
        this.workType = workType;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            // accountSeq is read from the app's status store when work runs, not at init.
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "profileRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("friendSeq", friendSeq);
            // The enum is sent by its constant name, so ALL becomes "ALL". A null workType throws
            // here; the catch logs it and work returns null.
            maker.setBody("workType", workType.toString());
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclProfileRequest.class);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
