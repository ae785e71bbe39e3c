/*
 * Handles group-room enter and leave events. senderSeq and receiverSeq come from the body, and
 * each detail entry describes one event for a room. For an event not yet stored, it calls
 * createRoom for the group with its member list and stores a system message. It also records
 * whether the sender is in the room, answers through WithTalkGroupRoomInOutResponseWorker and
 * notifies the chat and notice screens. After all entries, one main-screen broadcast is sent for
 * the last entry's room.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkGroupRoomInOutResponseWorker;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSWithTalkGruopRoomInOutBroadcast {
    private Context ctx;
    private JSONObject jobj;
    private WSService service;

    private String roomSeq;
    private String senderSeq;
    private String receiverSeq;
    private String msgKind;
    private String groupUser;
    private String join;
    private String date;

    public WSSWithTalkGruopRoomInOutBroadcast(Context ctx, JSONObject jobj, WSService service) {
        this.ctx = ctx;
        this.jobj = jobj;
        this.service = service;
    }


    public void doProcess() throws WSException {

        try {

            this.insertGroupMessage();

        } catch (Exception e) {
            throw new WSException(e);
        }

    }


    private void insertGroupMessage() throws WSException {

        try {

            JSONArray jarr = JSONUtil.getBodyJSONArray(jobj, "detail");

            senderSeq = JSONUtil.getBodyValue(jobj, "senderSeq");
            receiverSeq = JSONUtil.getBodyValue(jobj, "receiverSeq");

            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jsonObj = jarr.getJSONObject(i);

                roomSeq = JSONUtil.getJSONString(jsonObj, "roomSeq");
                date = JSONUtil.getJSONString(jsonObj, "date");
                msgKind = JSONUtil.getJSONString(jsonObj, "msgKind");
                groupUser = JSONUtil.getJSONString(jsonObj, "groupUser");
                join = JSONUtil.getJSONString(jsonObj, "join");



                //이미 존재하는 메시지 인경우
                boolean isExist = WithTalkModel.hasMessage(roomSeq, senderSeq, "", date);

                if (isExist) continue;

                String msgType;
                // "IN" maps to type "08". Every other msgKind maps to "09", and later also to join
                // flag "N".
                if(msgKind.equals("IN")){
                    msgType = "08";

                }else{
                    msgType = "09";
                }

                //그룹방 생성
                String myAccountseq  =  WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                // groupUser is a comma-separated list, so "12,34,56" gives three entries.
                // String.split drops trailing empty pieces, so "12,34," gives two. The result is
                // copied into a resizable ArrayList.
                java.util.ArrayList<String> groupUserList = new ArrayList<String>(Arrays.asList(groupUser.split(",")));
                WithTalkRoomModel.createRoom(myAccountseq, groupUserList, roomSeq, "G", join);

                //메시지 처리
                WithTalkModel wtm = new WithTalkModel();
                wtm.setROOMSEQ(roomSeq);          // 방번호
                wtm.setISFILE("N");             // 파일메시지 유무
                wtm.setISSYSTEM("Y");         // 시스템 메시지 여부
                wtm.setISVIEW("Y");
                wtm.setSENDDATE(date);         // 보낸날짜
                wtm.setMSGTYPE(msgType);
                wtm.setSENDERSEQ(senderSeq);
                wtm.setMSGBODY(ctx.getResources().getString(R.string.msg_system_msg_location_change));    // 메시지 바디

                WithTalkModel.insertDatabase(wtm);

                //보낸 사람의 그룹방 참여 상태 업데이트
                String isJoin = "N";
                if(msgKind.equals("IN")){
                    isJoin = "Y";
                }

                WithTalkModel.updateWithTalkGroupRoomStatus(roomSeq, senderSeq, isJoin);

                //입퇴장 응답 처리
                WithTalkGroupRoomInOutResponseWorker  worker = new WithTalkGroupRoomInOutResponseWorker(ctx);
                worker.init(roomSeq, receiverSeq, msgKind, date);
                worker.doWork(service);


                Intent itnt = new Intent("com.mellevan.WITHTALK_RECEIVE_INTENT");
                // The extra carries whatever MSGSEQ the model holds after insertDatabase.
                itnt.putExtra("messageSeq", wtm.getMSGSEQ());
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

                Intent itnt2 = new Intent("com.mellevan.GROUP_ROOM_NOTICE_REFRESH_INTENT");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt2);
            }

            // Sent once for the whole batch, using the roomSeq left from the last detail entry,
            // even if that entry was skipped as already stored.
            doBroadCastMain();

        } catch (Exception e) {
            throw new WSException(e);
        }

    }



    public void doBroadCastMain() throws WSException {

        try {
            // No broadcast is sent when that room is the one open in WithTalkRoomActivity. This
            // method needs roomSeq to be set by insertGroupMessage first.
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
