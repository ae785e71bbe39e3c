/*
 * Builds the JSON request that confirms an SMS send. It reads the account sequence from stored
 * status and puts it in both the header and the body, next to the model's number. WSSMessgeMaker
 * then assembles the message from the header and confirm protocol classes. SmsSendConfirmWorker
 * runs it through WSService.serviceWork.
 */
package com.mellevan.withsea.sms.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.sms.WSPrtclSmsSendConfirm;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SmsSendConfirmMessenger implements WSSMessenger {

    private SMSModel model;

    public SmsSendConfirmMessenger(SMSModel model) {
        this.model = model;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // Replaced by the maker's result on success. If a later step throws, this empty object
            // is what gets returned.
            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "smsSendConfirm");
            maker.setHeader("accountSeq", accountseq);

            maker.setBody("accountSeq", accountseq);
            maker.setBody("num", model.getNUM());

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclSmsSendConfirm.class);
        } catch (Exception e) {
            // Failures are only recorded. The caller gets null if the status lookup threw, or the
            // empty object if the maker failed.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
