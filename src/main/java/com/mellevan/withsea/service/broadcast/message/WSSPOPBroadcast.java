/*
 * Handles one incoming WithPop message. It copies the message body into fields and records any
 * point award. A message already stored, or one whose sender has friend status "3", is only
 * acknowledged to the server. Otherwise it registers an unknown sender and unknown recipients as
 * friends, builds a WithPOPModel with joiners and view state, records the attached files, inserts
 * the post and may raise a notification. It then answers the server and sends local broadcasts.
 * The fields are shared state: initMember and later steps write them, and the two messenger
 * objects that build the server reply read them.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.PointModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.MessageCallBackData;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.protocol.message.MessageReceiveResponseData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WSSPOPBroadcast {

    private MessageData md;
    private WithPOPModel wpm;
    private Context ctx;
    private WSService service;
    /**
     * Starts as "0". initMember overwrites it with the body's room, and createRoom forces it back
     * to "0" for new messages, so only the stored-message path compares the body's room with the
     * open room.
     */
    private String roomSeq = "0";

    private String msgSeq;
    private String senderSeq;
    private String senderName;
    private String senderId;
    private String sendPlace;
    private String sendDate;
    private String fileName;
    private String fileKind;
    private String fileCount;
    private String toAccountSeq;
    private String forRelay;
    private String webWrite = "N";

    private ArrayList<String> toAccountSeqList;
    private String accountseq;

    /**
     * Falls back to the sender when the body leaves it empty. A message whose reply receiver is
     * this account raises no notification.
     */
    private String replyReceiverSeq = "";

    private String fromPartner = "N";

    /**
     * When isTotalMsg is set, only the message flagged isLastMsg raises a notification. isLastMsg
     * alone also triggers the main-screen broadcast.
     */
    private boolean isLastMsg;
    private boolean isTotalMsg;

    public WSSPOPBroadcast(Context ctx, MessageData md, WSService service, boolean isTotalMsg, boolean isLastMsg) {
        this.ctx = ctx;
        this.md = md;
        this.service = service;
        this.isTotalMsg = isTotalMsg;
        this.isLastMsg = isLastMsg;
    }

    /**
     * Order matters: initMember must run first because every later step reads the copied fields.
     */
    public void doProcess() throws WSException {
        try {
            initMember();

            //포인트 처리
            setPoint();

            // A message sequence that is already stored is acknowledged as a new one would be, but
            // nothing is stored again and no broadcast is sent.
            if(hasMsg()) {
                responseToServer(true);
                return;
            }else {

                FriendModel fmodel = FriendModel.getFriendDataBySeq(senderSeq);

                // Messages from a friend with status "3" get only the receipt response, never the
                // callback, and no friends, post or files are written.
                if(fmodel.getSTATUS().equals("3")){
                    responseToServer(false);
                    return;
                }
                else {
                    // Friends are inserted before setWithPOPModel, which loads the sender and
                    // recipients with getFriendDataBySeq to build the joiner list.
                    // makeToAccountList must run before responseToServer, because the callback
                    // messenger joins its list.
                    makeToAccountList();
                    addFriend();
                    addRecevieFriend();

                    // Resets roomSeq to "0" before the model and the open-room test read it.
                    createRoom();
                    setWithPOPModel();

                    if (roomSeq.equals(WithPOPRoomActivity.currentRoom)) {
                        inRoom();
                    } else {
                        notInRoom();
                    }

                    // The files are recorded before the post reaches the list, which asks the
                    // server for the file info of a post it finds without files.
                    WSSPOPFileBroadcast wfb = new WSSPOPFileBroadcast();
                    wfb.insertFile(ctx, fileName, fileKind, wpm.getMSGSEQ(), wpm.getROOMSEQ());

                    // The returned model replaces wpm, so the notification and the broadcast read
                    // the sequence of the inserted record.
                    wpm = WithPOPModel.insertDatabase(wpm);

                    // A notification needs three things: the user is not viewing this room, the
                    // reply receiver is not this account, and the alarm setting is not "N".
                    if (!roomSeq.equals(WithPOPRoomActivity.currentRoom)
                            && !replyReceiverSeq.equals(accountseq)
                            && !WSUtil.getStatus(WSStatusTypeEnum.setAlarm).equals("N")) {
                        //피쓰 설정에서 푸쉬를 받지 않는경우 현재 가장 최신 메시지가 해당 방인경우
                        if (!isTotalMsg) {
                            new WSSMsgNotification(this.ctx).sendNoti(roomSeq, wpm.getMSGSEQ(), "WithPop");
                        } else {
                            if (isLastMsg)
                                new WSSMsgNotification(this.ctx).sendNoti(roomSeq, wpm.getMSGSEQ(), "WithPop");
                        }

                    }
                    // The reply and the list broadcast come only after the insert, so listeners
                    // can find the new row.
                    responseToServer(true);
                    doBroadCast();
                    if (isLastMsg) {
                        doBroadCastMain();
                    }
                }
            }

        } catch (Exception e) {
            Log.d("e", String.valueOf(e.getMessage()));
            // The partly built model travels with the exception, and the message is not
            // acknowledged.
            throw new WSException(e).setExceptionData(wpm);
        }
    }

    private void initMember() {

        // This account's own sequence, from stored status. Every later step uses it to exclude or
        // identify the local user.
        accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

        roomSeq = md.body.roomSeq;
        msgSeq = md.body.msgSeq;
        senderSeq = md.body.fromAccountSeq;
        senderName = md.body.fromAccountName;
        senderId = md.body.fromAccountId;
        sendPlace = md.body.sendPlace;
        toAccountSeq = md.body.toAccountSeq;
        sendDate = md.body.sendDate;
        fileName = md.body.fileName;
        fileKind = md.body.fileKind;
        fileCount = md.body.fileCount;
        forRelay = md.body.forRelay;
        webWrite = md.body.webWrite;
        replyReceiverSeq = md.body.replyReceiverSeq;
        if(TextUtils.isEmpty(md.body.replyReceiverSeq)) replyReceiverSeq = senderSeq;
        fromPartner = md.body.fromPartner;

        // A fresh model for each doProcess call, so a retried instance does not carry values from
        // an earlier run.
        wpm = new WithPOPModel();
    }

    /**
     * The record is skipped when the point or its date is empty.
     */
    private void setPoint() throws WSException {
        try {
            String point = md.body.point;
            String pointDate = md.body.pointDate;

            // StringUtils.isEmpty treats both null and "" as empty.
            if(!StringUtils.isEmpty(point) && !StringUtils.isEmpty(pointDate)){
                PointModel pm = new PointModel();
                pm.setCHECKDATE(pointDate);
                pm.setPOINT(point);
                PointModel.CreatePoint(pm);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void responseToServer(boolean withCallBack) throws WSException {
        try {
            // The "msgcb" callback goes only when the caller allows it and the open room equals
            // roomSeq. Any other case sends the "messageRR" receipt. Example: with a stored
            // message in room "12" and room "12" open, the callback is sent. New messages carry
            // roomSeq "0", so they get the callback only while room "0" is open.
            if (roomSeq.equals(WithPOPRoomActivity.currentRoom)
                    && withCallBack) {
                service.serviceWork(callbackMessenger);
            } else {
                service.serviceWork(receiveResponseMessenger);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds the list the callback reports: all recipients plus the sender, minus this account.
     * Example: toAccountSeq "7,9,11", sender "3", account "9" gives [7,9,11], then [7,9,11,3],
     * then [7,11,3]. remove(Object) drops only the first match.
     */
    private void makeToAccountList() {
        // 쉼표로 구분된 분문자열을 객체에 저장

        toAccountSeqList = new ArrayList<String>(
                Arrays.asList(this.toAccountSeq.split(",")));

        toAccountSeqList.add(this.senderSeq);

        toAccountSeqList.remove(this.accountseq);
    }

    private boolean hasMsg() throws WSException {
        try {
            return WithPOPModel.hasMessage(this.msgSeq);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Only a sender not yet known is inserted. Its nickname starts as its name, and its last place
     * and date come from this message.
     */
    private void addFriend() throws WSException {
        FriendModel friendModel = null;
        try {

            // 메세지 수신 시 보낸 사람이 내 친구에 등록 되어있지 않는 경우, 내 친구로 신규 등록 한다.
            if (!FriendModel.isExistFriend(senderSeq)) {
                friendModel = new FriendModel();
                friendModel.setACCOUNTSEQ(accountseq);
                friendModel.setNAME(senderName);
                friendModel.setID(senderId);
                friendModel.setSTATUS("5"); //친구추가 시 무조건 정식멤버{이메일있음}
                friendModel.setFRIENDSEQ(senderSeq);
                friendModel.setISFAVORITE("N");
                friendModel.setNICKNAME(senderName);
                friendModel.setLASTPLACE(sendPlace);
                friendModel.setLASTPLACEDATE(sendDate);
                friendModel.setISPARTNER(fromPartner);

                FriendModel.inputFriend(friendModel);

                // 프로필, 상태 동기화
                //friend information 만 가져오기
                ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
                // Profile and status sync run per sender, right after the insert.
                worker.init(senderSeq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                worker.doWork(service);

                //친구 상태 가져오기
                StatusSyncWorker sworker = new StatusSyncWorker(ctx);
                sworker.init(senderSeq);
                sworker.doWork(service);

            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(friendModel);
        }
    }

    /**
     * Recipients other than the sender who are not yet friends are inserted with only a sequence,
     * status and favorite flag. Their profiles are fetched in one batch.
     */
    private void addRecevieFriend() throws WSException {
        FriendModel friendModel = null;
        try {

            // Commons-lang split drops empty tokens, so a list such as "7,,9" yields only 7 and 9.
            String[] receiverSeqs = StringUtils.split(this.toAccountSeq, ",");

            ArrayList<String> friendSeqList = new ArrayList<String>();

            for (String friendSeq : receiverSeqs) {
                if (!friendSeq.equals(senderSeq)) {
                    if (!FriendModel.isExistFriend(friendSeq)) {
                        friendModel = new FriendModel();
                        friendModel.setACCOUNTSEQ(accountseq);
                        friendModel.setSTATUS("5"); //친구추가 시 무조건 정식멤버{이메일있음}
                        friendModel.setFRIENDSEQ(friendSeq);
                        friendModel.setISFAVORITE("N");

                        friendSeqList.add(friendSeq);
                        FriendModel.inputFriend(friendModel);
                    }
                }
            }

            // New sequences are joined with commas. The profile request is issued even when none
            // were added, and then carries an empty string.
            String retFriends = StringUtils.join(friendSeqList, ",");

            // 프로필 동기화
            ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
            worker.init(retFriends, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
            worker.doWork(service);

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(friendModel);
        }
    }

    private void createRoom() throws Exception {
        // 방 번호는 항상 "0"으로 고정
        roomSeq = "0";
    }

    private void setWithPOPModel() throws Exception {
        try {

            wpm.setROOMSEQ(roomSeq);
            wpm.setMSGSEQ(msgSeq);
            wpm.setSENDERSEQ(senderSeq);
            wpm.setSENDDATE(sendDate);
            wpm.setNAME(senderName);
            wpm.setSENDPLACE(sendPlace);
            wpm.setMSGBODY(md.body.message);
            wpm.setMSGTITLE(md.body.title);
            wpm.setWEBWRITE(md.body.webWrite);
            wpm.setREPLYMONTH(md.body.replyMonth);
            wpm.setLATITUDE(md.body.latitude);
            wpm.setLONGITUDE(md.body.longitude);
            wpm.setFILECOUNT(fileCount);
            // Reply and receive counts start at "0" for a newly stored post.
            wpm.setREPLYCOUNT("0");
            wpm.setRECEIVECOUNT("0");
            wpm.setREPLYRECEIVERSEQ(replyReceiverSeq);

            List<FriendModel> joinList = new ArrayList<FriendModel>();
            // A web-written post lists every recipient except the sender as a joiner. Any other
            // post lists only the sender.
            if (webWrite.equals("Y")) {
                String[] receiverSeqs = StringUtils.split(this.toAccountSeq, ",");
                for (String accountSeq : receiverSeqs) {
                    if (!accountSeq.equals(senderSeq)) {
                        FriendModel fm = FriendModel.getFriendDataBySeq(accountSeq);
                        joinList.add(fm);
                    }
                }
            } else {
                FriendModel fm = FriendModel.getFriendDataBySeq(senderSeq);
                joinList.add(fm);
            }
            wpm.setJOINER(joinList);

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wpm);
        }
    }

    /**
     * Used when the user has this room open, so the post is stored as already viewed.
     */
    private void inRoom() throws WSException {
        try {

            wpm.setISVIEW("Y");
            wpm.setSENDSTATUS("5");

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Used when the room is not open, so the post is stored as unread and can trigger a
     * notification.
     */
    private void notInRoom() throws WSException {
        try {

            wpm.setISVIEW("N");
            wpm.setSENDSTATUS("4");

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Serializes a MessageCallBackData with Gson and re-parses it as JSONObject. Status "03" and
     * the place name are reported for the message. On the stored-message path makeToAccountList
     * has not run, so the joined recipient list is null.
     */
    private WSSMessenger callbackMessenger = new WSSMessenger() {

        @Override
        public JSONObject work(WSSData wssd) {

            JSONObject cbjson = null;

            try {
                MessageCallBackData md = new MessageCallBackData();

                md.header.work = "msgcb";
                md.header.accountSeq = accountseq;

                md.body.fromAccountSeq = senderSeq;

                md.body.toAccountSeq = StringUtils.join(toAccountSeqList, ",");

                md.body.msgSeq = msgSeq;
                md.body.roomSeq = roomSeq;
                md.body.status = "03";
                md.body.cbPlace = WSUtil.getStatus(WSStatusTypeEnum.placeName);
                md.body.msgType = "WithPop";

                cbjson = new JSONObject(new Gson().toJson(md));

            } catch (Exception e) {
                // Failures are saved, not thrown, and null is returned to the service.
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return cbjson;
        }
    };

    /**
     * The receipt names this account as the receiver and passes forRelay through unchanged from
     * the incoming body.
     */
    private WSSMessenger receiveResponseMessenger = new WSSMessenger() {

        @Override
        public JSONObject work(WSSData wssd) {

            JSONObject cbjson = null;

            try {
                MessageReceiveResponseData md = new MessageReceiveResponseData();

                md.header.work = "messageRR";
                md.header.accountSeq = accountseq;

                md.body.roomSeq = roomSeq;
                md.body.msgSeq = msgSeq;
                md.body.senderSeq = senderSeq;
                md.body.receiverSeq = accountseq;
                md.body.msgType = "WithPop";
                md.body.forRelay = forRelay;


                cbjson = new JSONObject(new Gson().toJson(md));

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return cbjson;
        }
    };

    /**
     * A local broadcast stays in the app process. It carries the message sequence of the inserted
     * post, for screens listening for WithPop arrivals.
     */
    public void doBroadCast() throws Exception {
        try {

            Intent itnt = new Intent("com.mellevan.WITHPOP_RECEIVE_INTENT");
            itnt.putExtra("messageSeq", wpm.getMSGSEQ());
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * doProcess sends this only for the last message of a batch, so the main screen refreshes once
     * per batch.
     */
    public void doBroadCastMain() throws Exception {
        try {

            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            itnt.putExtra("mainDataType", "message");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
