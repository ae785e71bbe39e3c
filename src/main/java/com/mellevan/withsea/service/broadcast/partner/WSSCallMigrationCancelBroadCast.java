/*
 * Handles a server message that cancels a call migration. It reads the personal and question
 * sequence from the message body, removes the matching local call log entry and call list row, and
 * sends two local broadcasts: the migration-cancel notice and a main-screen refresh.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSCallMigrationCancelBroadCast {

    private JSONObject jobj;

    public WSSCallMigrationCancelBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException{
        try {
            String personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
            String questionSeq = JSONUtil.getBodyValue(jobj, "questionSeq");

            // The room sequence argument is left empty here, while the status handlers pass the
            // room sequence they receive from the server.
            CallLogModel.delete(personalSeq, questionSeq, "");

            Intent itnt = new Intent("com.mellevan.CALL_MIGRATION_CANCEL_INTENT");
            itnt.putExtra("personalSeq", personalSeq);
            itnt.putExtra("questionSeq", questionSeq);
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

            CallListAdapterManager.getInstance().delete(personalSeq, questionSeq, "");

            Intent mitnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(mitnt);

        } catch(Exception e) {
            // Any exception from parsing, the database or the broadcasts is rewrapped as
            // WSException, so callers handle a single exception type.
            throw new WSException(e);
        }
    }
}
