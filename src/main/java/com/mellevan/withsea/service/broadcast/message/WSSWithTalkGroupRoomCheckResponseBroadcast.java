/*
 * Handles the server's answer to a group-room existence check. When the body's isExist is "N", the
 * local room for roomSeq is deleted and the main screen is told to refresh its message data. Any
 * other isExist value changes nothing.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import org.json.JSONObject;

public class WSSWithTalkGroupRoomCheckResponseBroadcast {
    private Context ctx;
    private JSONObject jobj;

    private String roomSeq;

    public WSSWithTalkGroupRoomCheckResponseBroadcast(Context ctx, JSONObject jobj) {
        this.ctx = ctx;
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {

        try {

            this.groupRoomCheck();

        } catch (Exception e) {
            throw new WSException(e);
        }

    }


    private void groupRoomCheck() throws WSException {

        try {

            roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");

            String isExist =JSONUtil.getBodyValue(jobj, "isExist");

            //존재 하지 않는 방인경우 , 방을 날린다.
            if(isExist.equals("N")){
                // The room is deleted before the broadcast, so listeners already see the store
                // without it.
                WithTalkRoomModel.delete(roomSeq);
                doBroadCastMain();
            }

        } catch (Exception e) {
            throw new WSException(e);
        }

    }


    /**
     * Reads the roomSeq set by groupRoomCheck, so it must be called after that method. No
     * broadcast is sent when this room is the one open in WithTalkRoomActivity. A null currentRoom
     * never matches, so in that case the broadcast goes out.
     */
    public void doBroadCastMain() throws WSException {

        try {

            if(roomSeq.equals(WithTalkRoomActivity.currentRoom) == false) {
                Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
                itnt.putExtra("mainDataType", "message");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }

    }


}
