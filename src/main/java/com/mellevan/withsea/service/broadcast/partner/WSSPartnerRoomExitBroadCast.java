/*
 * Handles a room-exit message whose body holds an "info" array of personalSeq, questionSeq and
 * roomSeq entries. An entry with a room has its call log status set to "3" and its talk room entry
 * refreshed. An entry without a room has its call log deleted. Every entry is removed from the
 * call list adapter and triggers two local broadcasts. Any exception is rethrown as WSException.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSPartnerRoomExitBroadCast {

    private JSONObject jobj = null;

    public WSSPartnerRoomExitBroadCast(JSONObject jobj)
    {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException
    {
        try
        {
            JSONArray jarr = JSONUtil.getBodyJSONArray(jobj , "info");

            for(int i = 0 ; i < jarr.length() ; i++)
            {
                JSONObject inJobj = jarr.getJSONObject(i);

                // getString throws JSONException when a key is missing. That stops the whole loop,
                // and entries already handled keep their changes.
                String personalSeq = inJobj.getString("personalSeq");
                String questionSeq = inJobj.getString("questionSeq");
                String roomSeq = inJobj.getString("roomSeq");

                // An empty roomSeq means there is no room for this entry, so the call log is
                // deleted rather than marked.
                if(!roomSeq.isEmpty())
                {
                    CallLogModel.updateStatus(personalSeq,questionSeq,roomSeq, "3");
                    WithTalkRoomAdapterManager.getInstance().delete(roomSeq);
                    WithTalkRoomAdapterManager.getInstance().update(roomSeq);
                }else {
                    CallLogModel.delete(personalSeq,questionSeq,roomSeq);
                }

                // This runs for both branches, with roomSeq empty in the delete case.
                CallListAdapterManager.getInstance().delete(personalSeq ,questionSeq,roomSeq);

                // MAIN_INTENT is sent once per entry, so an array of three entries sends it three
                // times.
                Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

                itnt = new Intent("com.mellevan.COUNSEL_COMPLETE_INTENT");
                itnt.putExtra("personalSeq", personalSeq);
                itnt.putExtra("questionSeq", questionSeq);
                // roomSeq may be empty here, and receivers get it as it stands.
                itnt.putExtra("roomSeq", roomSeq);
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

            }

        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

}
