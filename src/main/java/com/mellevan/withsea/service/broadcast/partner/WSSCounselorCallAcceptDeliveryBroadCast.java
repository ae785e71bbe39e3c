/*
 * Handles the notice that a call request has been accepted. If the accepting account in the
 * message header is this device's own account, the local call log gets the room sequence and
 * status "1", and the room list is refreshed. Otherwise the log entry is removed. In both cases
 * the call list row is dropped, the accept-delivery and main broadcasts are sent, and the call's
 * notification is cancelled.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import org.json.JSONObject;

public class WSSCounselorCallAcceptDeliveryBroadCast {

    private JSONObject jobj;

    public WSSCounselorCallAcceptDeliveryBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {
        try {
            // The sender's account sequence is read from the header rather than the body, and it
            // decides which branch runs.
            String sendAccountSeq = jobj.getJSONObject("header").getString("accountSeq");

            String personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
            String questionSeq = JSONUtil.getBodyValue(jobj, "questionSeq");
            String roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");

            if (WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(sendAccountSeq)) {
                // The room sequence is stored first, with an empty old value. The status update
                // that follows passes the new room sequence.
                CallLogModel.updateRoomSeq(personalSeq, questionSeq, "", roomSeq);
                WithTalkRoomAdapterManager.getInstance().update(roomSeq);

                CallLogModel.updateStatus(personalSeq, questionSeq, roomSeq, "1");
            } else {
                CallLogModel.delete(personalSeq, questionSeq, "");
            }

            Intent itnt = new Intent("com.mellevan.PARTNER_CALL_ACCEPT_DELIVERY_INTENT");
            itnt.putExtra("personalSeq", personalSeq);
            itnt.putExtra("questionSeq", questionSeq);
            itnt.putExtra("roomSeq", roomSeq);
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

            CallListAdapterManager.getInstance().delete(personalSeq, questionSeq, "");

            Intent itnt2 = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt2);


            NotificationManager nManager = (NotificationManager) WithSeaApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled by tag personalSeq and id questionSeq parsed as an
            // int. A non-numeric or out-of-range questionSeq throws NumberFormatException, which
            // surfaces as WSException after the broadcasts have already gone out.
            nManager.cancel(personalSeq, Integer.parseInt(questionSeq));

            Log.d("CallDeliveryAccept", "end");

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
