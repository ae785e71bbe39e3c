/*
 * Builds the JSON message for a counselor call action request, which the service sends after
 * CallActionRequestWorker passes this messenger to serviceWork. The header carries the work name
 * and the logged-in account seq. The body carries the person, question and room seqs and the
 * action type given to the constructor.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclCallActionRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class CallActionRequestMessenger implements WSSMessenger {
    private String actionType;
    private String personalSeq;
    private String questionSeq;
    private String roomSeq;

    /**
     * Package-private, so only classes in this package, such as the worker, can create it.
     */
    CallActionRequestMessenger(String personalSeq, String questionSeq, String roomSeq, String actionType) {

        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
        this.roomSeq = roomSeq;
        this.actionType = actionType;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;

        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // If getMESSAGE throws, this empty object is returned. If reading the account seq
            // throws first, the result stays null. In both cases the error is logged.
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();

            maker.setHeader("work", "counselorCallActionRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("personalSeq", personalSeq);
            maker.setBody("questionSeq", questionSeq);
            maker.setBody("roomSeq", roomSeq);
            maker.setBody("actionType", actionType);

            // JSONObject을 만듬.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclCallActionRequest.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
