/*
 * Builds the JSON request for sending an SMS. It fills an SMSSendData header and body from stored
 * status and the model, converts the object to JSON with Gson, and parses that into a JSONObject.
 * Unlike the confirm messenger it does not use WSSMessgeMaker, so the JSON shape follows the
 * SMSSendData fields.
 */
package com.mellevan.withsea.sms.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.protocol.sms.SMSSendData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SmsSendMessenger implements WSSMessenger {

    private SMSModel model;

    public SmsSendMessenger(SMSModel model) {
        this.model = model;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            SMSSendData md = new SMSSendData();
            md.header.work = "smsSend";
            md.header.accountSeq = accountseq;
            md.body.msg = model.getMSG();
            md.body.num = model.getNUM();
            // Joins code and number into one international form: telCode 82 and phone 1012345678
            // give +821012345678. newPhone and telCode keep the parts separate.
            md.body.phone = "+" + model.getTELCODE() + model.getPHONE();
            md.body.newPhone = model.getPHONE();
            md.body.telCode = model.getTELCODE();

            cbjson = new JSONObject(new Gson().toJson(md));
        } catch (Exception e) {
            // Any failure yields null, since cbjson is assigned only in the final step.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
