/*
 * Builds the JSON request that adds a partner by ID. The caller constructs it, sets the ID with
 * init, and then calls work. work fills an AddFriendData header and body from the stored account
 * sequence and the ID, and turns it into a JSONObject through Gson.
 */
package com.mellevan.withsea.partner.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.friend.AddFriendData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class AddPartnerByIdMessenger implements WSSMessenger {
    private Context ctx;
    private String friendId;

    public AddPartnerByIdMessenger(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Must be called before work; otherwise friendID goes out as null.
     */
    public void init(String friendId){
        this.friendId = friendId;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // Stays null if reading the status or serializing fails. The exception is logged and null
        // is returned.
        JSONObject cbjson = null;
        try{
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            AddFriendData data = new AddFriendData();

            data.header.work = "addPartnerFriend";
            data.header.accountSeq = accountseq;
            data.body.friendID = this.friendId;
            data.body.accountSeq = accountseq;
            cbjson = new JSONObject(new Gson().toJson(data));
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
