/*
 * Builds the "counselorCallComplete" message for the service, with the work name and logged-in
 * account seq in the header and the person and question seqs in the body.
 * CounselorCallCompleteWorker passes it to serviceWork. Errors are logged, and work then returns
 * the empty object, or null if reading the account seq failed.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclCallData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class CounselorCallCompleteMessenger implements WSSMessenger {

    private String personalSeq;
    private String questionSeq;

    public CounselorCallCompleteMessenger(String personalSeq, String questionSeq) {

        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;

        try {
            // The account seq is read when the message is built, not when the messenger is
            // created.
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();

            maker.setHeader("work", "counselorCallComplete");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("personalSeq", personalSeq);
            maker.setBody("questionSeq", questionSeq);

            // JSONObject을 만듬.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclCallData.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
