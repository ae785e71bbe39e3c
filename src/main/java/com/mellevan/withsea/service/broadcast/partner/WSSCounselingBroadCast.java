/*
 * Records a new counseling request as a call log entry. Eight fields are read from the received
 * JSON, copied into a CallLogModel and stored through CreateLog.
 */
package com.mellevan.withsea.service.broadcast.partner;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;

import org.json.JSONObject;

public class WSSCounselingBroadCast {

    private JSONObject jobj;

    public WSSCounselingBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException{
        try {
            // Unlike the other handlers, these keys are read with getString on the top-level
            // object rather than from the message body. If a key is missing, getString throws
            // JSONException, which is reported as WSException.
            String personalSeq = jobj.getString("personalSeq");
            String questionSeq = jobj.getString("questionSeq");
            String startDate = jobj.getString("startDate");
            String status = jobj.getString("status");
            String senderName = jobj.getString("senderName");
            String senderId = jobj.getString("senderId");
            String content = jobj.getString("content");
            String roomSeq = jobj.getString("roomSeq");

            CallLogModel model = new CallLogModel();
            model.setPERSONALSEQ(personalSeq);
            model.setQUESTIONSEQ(questionSeq);
            model.setSTARTDATE(startDate);
            model.setSTATUS(status);
            model.setSENDERNAME(senderName);
            model.setSENDERID(senderId);
            model.setCONTENT(content);
            model.setROOMSEQ(roomSeq);

            CallLogModel.CreateLog(model);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
