/*
 * Builds the request for one member's profile. doWork hands the service a WSSMessenger whose work
 * method assembles a "profileRequest" message, with the account seq in the header and the target
 * seq and work type in the body. A failure while building the message is recorded, and work then
 * returns null instead of a message. A failure from serviceWork itself is recorded the same way.
 */
package com.mellevan.withsea.member.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.profile.WSPrtclProfileRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Requests one profile ("profileRequest", workType ONE); an empty friendSeq means the user's own
 * profile. The "profile" reply updates the stored member/friend data.
 */
public class ProfileWorker implements WSSWorker {
    private Context ctx;
    private String friendSeq;

    public ProfileWorker(Context ctx, String friendSeq) {
        this.ctx = ctx;
        this.friendSeq = friendSeq;
    }

    @Override
    public void doWork(WSService ws) {
        try {
            ws.serviceWork(new WSSMessenger() {
                @Override
                public JSONObject work(WSSData wssd) {
                    JSONObject cbjson = null;
                    try {
                        // Read when the message is built, not when the worker is created, so it
                        // reflects the status stored at that moment.
                        String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                        WSSMessgeMaker maker = new WSSMessgeMaker();
                        maker.setHeader("work", "profileRequest");
                        maker.setHeader("accountSeq", accountseq);
                        // StringUtils.isEmpty is true for both null and "", so either value falls
                        // back to the user's own account seq.
                        maker.setBody("friendSeq", StringUtils.isEmpty(friendSeq) ? accountseq : friendSeq);
                        // The work type is sent as the text of ProfileRequestWorker's ONE
                        // constant, the same value that worker's own requests use.
                        maker.setBody("workType", ProfileRequestWorker.ProfileRequestWorkerType.ONE.toString());
                        cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclProfileRequest.class);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                    return cbjson;
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
