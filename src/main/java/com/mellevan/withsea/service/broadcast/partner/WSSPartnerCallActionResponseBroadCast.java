/*
 * Keeps a call action response message. doProcess does no work with it, so calling it has no
 * effect.
 */
package com.mellevan.withsea.service.broadcast.partner;

import com.mellevan.withsea.exception.WSException;

import org.json.JSONObject;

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

        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

}
