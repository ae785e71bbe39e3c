/*
 * Turns a server reply to a counselor's call action into a local broadcast. doProcess reads four
 * body values from the JSON passed to the constructor and sends them as string extras on
 * PARTNER_CALL_RESPONSE_INTENT, so only receivers in this app process get them.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

/**
 * The answer to a counselor's call action: PARTNER_CALL_RESPONSE_INTENT with its resultType ("A"
 * taken, "P" already processed) and the call's seqs.
 */
public class WSSPartnerCallActionResponseBroadCast {

    private JSONObject jobj = null;

    public WSSPartnerCallActionResponseBroadCast(JSONObject jobj)
    {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException
    {
        try
        {
            Intent itnt = new Intent("com.mellevan.PARTNER_CALL_RESPONSE_INTENT");
            itnt.putExtra("resultType", JSONUtil.getBodyValue(jobj, "resultType"));
            itnt.putExtra("personalSeq", JSONUtil.getBodyValue(jobj, "personalSeq"));
            itnt.putExtra("questionSeq", JSONUtil.getBodyValue(jobj, "questionSeq"));
            itnt.putExtra("roomSeq", JSONUtil.getBodyValue(jobj, "roomSeq"));
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
        }
        catch(Exception e)
        {
            // Any failure, including a failed JSON read, surfaces as the single WSException type.
            // If a read fails, nothing is broadcast.
            throw new WSException(e);
        }
    }

}
