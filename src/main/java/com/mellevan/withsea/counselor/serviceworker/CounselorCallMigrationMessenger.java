/*
 * Builds the "counselorCallMigration" message, with the work name and logged-in account seq in the
 * header and the person, question and room seqs in the body. It uses WSPrtclCallData as the body
 * type, as the call-complete message does. Errors are logged, and work then returns the empty
 * object, or null if reading the account seq failed.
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

public class CounselorCallMigrationMessenger implements WSSMessenger {

    private String personalSeq;
    private String questionSeq;
    private String roomSeq;

    public CounselorCallMigrationMessenger(String personalSeq, String questionSeq, String roomSeq) {

        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
        this.roomSeq = roomSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;

        try {
            // The account seq is read at build time, so it reflects the account logged in when the
            // service calls work.
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();

            maker.setHeader("work", "counselorCallMigration");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("personalSeq", personalSeq);
            maker.setBody("questionSeq", questionSeq);
            maker.setBody("roomSeq", roomSeq);

            // JSONObject을 만듬.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclCallData.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
