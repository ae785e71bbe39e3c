/*
 * Ends the CS service for one personal seq. The not-complete call logs are collected first, then
 * termination is run on the call logs and both list adapter managers are reset. One MAIN_INTENT
 * broadcast follows, then one COUNSEL_COMPLETE_INTENT for each collected call. Any exception is
 * rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSSPartnerCSServiceTerminateBroadCast {

    private JSONObject jobj = null;

    public WSSPartnerCSServiceTerminateBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {
        try {
            // The value is read from the body key "personalSeq". It is passed on as personalSeq
            // even though the local variable is named partnerSeq.
            String partnerSeq = JSONUtil.getBodyValue(jobj , "personalSeq");
            // The list is taken before cSServiceTerminateProc, so the completion broadcasts cover
            // the calls that were open before termination.
            ArrayList<CallLogModel> models = CallLogModel.getNotCompleteCallsByPersonal(partnerSeq);
            CallLogModel.cSServiceTerminateProc(partnerSeq);
            WithTalkRoomAdapterManager.getInstance().reset();
            CallListAdapterManager.getInstance().reset();
            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
            // With an empty list, only the MAIN_INTENT broadcast is sent.
            for(CallLogModel model : models){
                itnt = new Intent("com.mellevan.COUNSEL_COMPLETE_INTENT");
                itnt.putExtra("personalSeq", partnerSeq);
                itnt.putExtra("questionSeq", model.getQUESTIONSEQ());
                itnt.putExtra("roomSeq", model.getROOMSEQ());
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
