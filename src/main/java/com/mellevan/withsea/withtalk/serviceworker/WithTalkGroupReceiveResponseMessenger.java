/*
 * Builds a "gmessageRR" message whose body holds only the received info under "rcvInfo". The
 * account sequence comes from the constructor rather than from WSUtil status.
 * JSONUtil.getMessenger wraps the work name, account and body into the returned object.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WithTalkGroupReceiveResponseMessenger implements WSSMessenger {

    private String info;
    private String accountSeq;

    public WithTalkGroupReceiveResponseMessenger(String info, String accountSeq) {
        this.info = info;
        this.accountSeq = accountSeq;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject body;
        body = new JSONObject();
        // With org.json, putting a null info removes the key, so the body is then sent without
        // "rcvInfo".
        try {
            body.put("rcvInfo",info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String work = "gmessageRR";
        JSONObject jsonobj=JSONUtil.getMessenger(work,accountSeq,body);
        return jsonobj;
    }
}
