/*
 * Applies a batch of group-room membership updates. Each entry of the body's detail array gives
 * roomSeq, accountSeq and isJoin, and WithTalkModel stores that account's join flag for the room.
 * Entries are handled in order. An exception stops the loop, keeps the updates already made and is
 * rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSWithTalkGruopRoomBroadcast {
    private Context ctx;
    private JSONObject jobj;
    private WSService service;

    private String roomSeq;
    private String accountSeq;
    private String isJoin;

    public WSSWithTalkGruopRoomBroadcast(Context ctx, JSONObject jobj, WSService service) {
        this.ctx = ctx;
        this.jobj = jobj;
        this.service = service;
    }


    public void doProcess() throws WSException {

        try {
            insertGroupRoomIn();
        } catch (Exception e) {
            throw new WSException(e);
        }

    }


    private void insertGroupRoomIn() throws WSException {

        try {

            JSONArray jarr = JSONUtil.getBodyJSONArray(jobj, "detail");

            // An empty detail array updates nothing. The roomSeq, accountSeq and isJoin fields are
            // overwritten on each pass and end up holding the last entry's values.
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jsonObj = jarr.getJSONObject(i);

                roomSeq = JSONUtil.getJSONString(jsonObj, "roomSeq");
                accountSeq = JSONUtil.getJSONString(jsonObj, "accountSeq");
                isJoin = JSONUtil.getJSONString(jsonObj, "isJoin");


                FriendModel.getFriendDataBySeq(accountSeq);
                WithTalkModel.updateWithTalkGroupRoomStatus(roomSeq, accountSeq, isJoin);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }

    }
}
