/*
 * Completes a call migration on the receiving side. It looks up the transferred call log entry by
 * personal and question sequence, marks it status "3" and refreshes that room in the room list. It
 * then broadcasts a main-screen refresh and a migration-complete notice that carries the room
 * sequence.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import org.json.JSONObject;

public class WSSCounselorCallMigrationAcceptDeliveryBroadCast {

    private JSONObject jobj;

    public WSSCounselorCallMigrationAcceptDeliveryBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {
        try {
            String personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
            String questionSeq = JSONUtil.getBodyValue(jobj, "questionSeq");

            CallLogModel clm = CallLogModel.getModelOnTransfer(personalSeq, questionSeq);

            // The message body carries only the personal and question sequence, so every step from
            // here on uses the room sequence of the entry that was looked up.
            CallLogModel.updateStatus(personalSeq, questionSeq, clm.getROOMSEQ(), "3");
            WithTalkRoomAdapterManager.getInstance().delete(clm.getROOMSEQ());
            WithTalkRoomAdapterManager.getInstance().update(clm.getROOMSEQ());
            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

            CallLogModel.getModelByKey(personalSeq, questionSeq, clm.getROOMSEQ());

            Intent migCompleteItnt = new Intent("com.mellevan.CALL_MIGRATION_COMPLETE_INTENT");
            migCompleteItnt.putExtra("roomSeq", clm.getROOMSEQ());
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(migCompleteItnt);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
