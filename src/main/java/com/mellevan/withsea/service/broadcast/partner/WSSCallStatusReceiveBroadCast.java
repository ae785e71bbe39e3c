/*
 * Applies a call-status push to local state: it records the status in the call log, then either
 * adds a system chat message to the call's room or, for callType "4", passes the call to the call
 * list. The four body values are read once and used by both branches. Each branch refreshes an
 * adapter singleton and sends local broadcasts so open screens redraw. Any failure, including a
 * null callType making equals throw, is rethrown as a WSException.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;


import org.json.JSONObject;

public class WSSCallStatusReceiveBroadCast {

    private JSONObject jobj;
    private Context ctx;

    public WSSCallStatusReceiveBroadCast (JSONObject jobj, Context ctx) {
        this.ctx = ctx;
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {
        try {
            String personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
            String questionSeq = JSONUtil.getBodyValue(jobj, "questionSeq");
            String roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
            String status = JSONUtil.getBodyValue(jobj, "callType");

            // Status "8" is written to the call log as "1", but the status broadcast below still
            // carries the raw "8". Every other status, "4" included, is stored unchanged.
            if(status.equals("8")) {
                CallLogModel.updateStatus(personalSeq,questionSeq,roomSeq,"1");
            } else {
                CallLogModel.updateStatus(personalSeq,questionSeq,roomSeq,status);
            }

            // Only status "4" skips the chat message. It takes the call-list branch instead.
            if(!status.equals("4")) {

                // The send date is formatted with millisecond precision, e.g. "2024-01-05
                // 09:03:07.042", in the server's zone (UTC+9), as the server dates the room's messages.
                String CompleteTime = WSUtil.getCurrentTimeDetailStr();


                WithTalkModel row = new WithTalkModel();

                // Maps call status to system message type: "6"→"13", "3"→"12", "8"→"17". Any other
                // status except "4" inserts a row with MSGTYPE left unset.
                if (status.equals("6")) {
                    row.setMSGTYPE("13");
                } else if(status.equals("3")){
                    row.setMSGTYPE("12");
                } else if(status.equals("8")){
                    row.setMSGTYPE("17");
                }
                row.setROOMSEQ(roomSeq);
                row.setISVIEW("Y");
                row.setISSYSTEM("Y");
                row.setSENDDATE(CompleteTime);

                // row1 is the stored copy, whose MSGSEQ goes out in the status broadcast.
                WithTalkModel row1 = WithTalkModel.insertDatabase(row);


                // Refreshes the list entry for roomSeq in three calls, kept in this order, so the
                // room list shows the new system message.
                WithTalkRoomAdapterManager.getInstance().delete(roomSeq);
                WithTalkRoomAdapterManager.getInstance().update(roomSeq);
                WithTalkRoomAdapterManager.getInstance().reset();

                Intent minitnt = new Intent("com.mellevan.MAIN_INTENT");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(minitnt);

                Intent itnt = new Intent("com.mellevan.COUNSEL_WEB_STATUS_INTENT");
                itnt.putExtra("msgSeq", row1.getMSGSEQ());
                itnt.putExtra("callType",status);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            } else {
                // Announces the accepted call with its three keys, sent through the application
                // context rather than ctx.
                Intent itnt = new Intent("com.mellevan.PARTNER_CALL_ACCEPT_DELIVERY_INTENT");
                itnt.putExtra("personalSeq", personalSeq);
                itnt.putExtra("questionSeq", questionSeq);
                itnt.putExtra("roomSeq", roomSeq);
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

                // The call-list entry for the same key triple is deleted, then updated.
                CallListAdapterManager.getInstance().delete(personalSeq, questionSeq, roomSeq);

                CallListAdapterManager.getInstance().update(personalSeq, questionSeq, roomSeq);

                Intent minitnt = new Intent("com.mellevan.MAIN_INTENT");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(minitnt);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
