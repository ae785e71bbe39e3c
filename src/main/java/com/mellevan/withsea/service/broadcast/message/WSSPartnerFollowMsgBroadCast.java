/*
 * Processes one incoming partner-follow message for the logged-in account. doProcess reads the
 * body fields, builds the recipient list and stores the sender as a friend if needed. It then arms
 * a 5-second fallback on the main looper and starts the sender's profile picture transfer in the
 * background. Whichever finishes first, the transfer's completion or the fallback, calls
 * sendMessage. The isMessageSended flag lets only the first call do anything. sendMessage finds or
 * creates the room, saves the talk and receive records, replies to the service, notifies the user
 * and broadcasts inside the app.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withchannel.WithChannelModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.message.PartnerFollowMsgCallBackData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class WSSPartnerFollowMsgBroadCast {

    private Context ctx;
    private JSONObject jobj;
    private WSService service;

    private String seq;
    private String senderSeq;
    private String senderName;
    private String senderId;
    private String receiverSeq;
    private String sendDate;
    private String introduce;
    private String accountseq;
    private String sendPlace;
    private String forRelay;
    private String roomSeq;

    private ArrayList<String> toAccountSeqList;

    private WithTalkModel wtm;
    private WithChannelModel wcm;

    private boolean isTotalMsg;
    private boolean isLastMsg;

    Handler handler;

    /**
     * Delay in milliseconds before sendMessage runs, if the profile picture transfer has not
     * finished by then.
     */
    private final int fileDelayTime = 5000;
    /**
     * Set on the first sendMessage call, before any work, so an exception later in that call still
     * blocks a second attempt.
     */
    private boolean isMessageSended = false;

    public WSSPartnerFollowMsgBroadCast(Context ctx, JSONObject jobj, WSService service, boolean isTotalMsg, boolean isLastMsg) {
        this.ctx = ctx;
        this.jobj = jobj;
        this.service = service;
        this.isTotalMsg = isTotalMsg;
        this.isLastMsg = isLastMsg;
    }

    public void doProcess() throws WSException {

        try {
            // Order matters: initMember fills accountseq and senderSeq, which makeToAccountList
            // needs, and addFriend loops over the list it builds.
            initMember();
            makeToAccountList();
            addFriend();

            // On the main looper: the socket hands each message over on a thread of its own,
            // which has none. The task's onPostExecute clears it through the same field.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendMessage();
                    } catch (WSException e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            }, fileDelayTime);

            // senderSeq is passed as the task's only argument and read back as friendSeq[0].
            FileAsyncTask task = new FileAsyncTask(this);
            task.execute(senderSeq);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private static class FileAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * A weak reference, so the task alone does not keep this instance alive while the transfer
         * runs.
         */
        private WeakReference<WSSPartnerFollowMsgBroadCast> broadCast;

        FileAsyncTask(WSSPartnerFollowMsgBroadCast broadCast) {
            this.broadCast = new WeakReference<>(broadCast);
        }

        @Override
        protected Void doInBackground(String... friendSeq) {
            try {
                WSFileTransfer transfer = FriendModel.getProfilePicWorker(friendSeq[0]);
                // Any failure is only logged and doInBackground still returns, so onPostExecute
                // runs and the message is sent either way.
                transfer.startTransfer();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Removing all callbacks on this handler cancels the 5-second fallback. If the
                // fallback already sent, sendMessage returns without sending again.
                if(broadCast.get().handler != null)
                    broadCast.get().handler.removeCallbacksAndMessages(null);

                broadCast.get().sendMessage();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }

    private void sendMessage() throws WSException {
        // Both the delayed Runnable and onPostExecute reach this point, and only the first one
        // gets past it.
        if (isMessageSended)
            return;
        isMessageSended = true;
        try {
            // 채팅방 생성
            createRoom();

            // 메세지 묶음 시 처리.
            if (this.hasMsg()) {
                // A message already stored for this room, sender, seq and date gets only the
                // receipt reply. It is not inserted again, no notification is raised and nothing
                // is broadcast.
                this.sendReceive();
                return;
            }

            // 현재 채팅창에 있으면
            if (roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
                this.inRoom();
            } else {
                this.notInRoom();
            }

            // Runs after inRoom or notInRoom, because those set ISVIEW and SENDSTATUS on the same
            // wtm that is inserted here.
            this.setWithTalkModel();
            this.followReceiveCheck();

            // 리시브 응답
            this.sendReceive();

            try {
                // A single message always raises a notification. In a batch (isTotalMsg), only the
                // message flagged isLastMsg does, so a batch gives one notification.
                if (this.isTotalMsg == false) {
                    // 메세지 통보 하기
                    new WSSMsgNotification(ctx).sendNoti(roomSeq, wtm.getMSGSEQ(), "WithTalk");
                } else {
                    if (isLastMsg) {
                        // 메세지 통보 하기
                        new WSSMsgNotification(ctx).sendNoti(roomSeq, wtm.getMSGSEQ(), "WithTalk");
                    }
                }
            } catch (Exception e) {
                throw new WSException(e).setExceptionData(wtm);
            }

            // 메세지 발송 상태 알림
            this.doBroadCast();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    // 리시브 응답 하기.
    private void sendReceive() {
        // The service calls callbackMessenger.work to get the JSON reply it sends.
        service.serviceWork(callbackMessenger);
    }

    // 리시브 응답 메세지 꾸미기.
    private WSSMessenger callbackMessenger = new WSSMessenger() {
        @Override
        public JSONObject work(WSSData wssd) {
            //{"seq:"tt456","receiverSeq:"TS000001","sendDate":"20170710161155"}
            JSONObject cbjson = null;

            try {
                PartnerFollowMsgCallBackData md = new PartnerFollowMsgCallBackData();
                md.header.accountSeq = accountseq;
                md.header.work = "partnerFollowMsgCallBack";
                md.body.seq = seq;
                md.body.senderSeq = senderSeq;
                md.body.receiverSeq = accountseq;
                md.body.sendDate = sendDate;

                Gson gson = new Gson();
                // Gson serializes the data object to a string, which is then parsed into a
                // JSONObject.
                cbjson = new JSONObject(gson.toJson(md));
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return cbjson;
        }
    };
    private void makeToAccountList() {
        this.toAccountSeqList = new ArrayList<>();
        this.toAccountSeqList.add(senderSeq);	//sendereseq
        // The list holds only the sender. If the sender is the user's own account, it is removed
        // and the list is empty, so addFriend adds nobody.
        this.toAccountSeqList.remove(accountseq);	//내 계정
    }

    // 채팅방에 들어가 있음.
    private void inRoom() throws WSException {
        try {
            wtm.setISVIEW("Y");
            wtm.setSENDSTATUS("5");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    // 채팅방에 안들어가있는 상황.
    private void notInRoom() throws WSException {
        try {
            wtm.setSENDSTATUS("4");
            wtm.setISVIEW("N");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    // 멤버 정보 만들기.
    private void initMember() {
        //{"seq:"tt123","senderSeq:"TS000001","introduce":"안녕하세요^^","senderID":"tester","senderNation":"KR", "receiverSeq":"TS000002","receiverID":"tester112","receiverNation":"KR","sendDate":"20170710161025"}
        this.accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
        // Body fields are read from the incoming JSON. receiverSeq is not read from it: it is
        // always the user's own account.
        this.seq = JSONUtil.getBodyValue(jobj, "seq");
        this.senderSeq = JSONUtil.getBodyValue(jobj, "senderSeq");
        this.introduce = JSONUtil.getBodyValue(jobj, "introduce");
        this.senderId = JSONUtil.getBodyValue(jobj, "senderID");
        this.senderName = JSONUtil.getBodyValue(jobj, "senderName");
        this.receiverSeq = accountseq;
        this.sendDate = JSONUtil.getBodyValue(jobj, "sendDate");
        this.sendPlace = "SHORE";
        // wtm starts empty. inRoom or notInRoom and setWithTalkModel fill it in later, and only
        // once sendMessage runs.
        this.wtm = new WithTalkModel();
    }

    private void addFriend() throws WSException {
        FriendModel friendModel = null;
        try {
            //친구 저장
            for (String s : this.toAccountSeqList) {
                // Accounts already in the friend cache are skipped, so the profile and status
                // requests below go out only for new friends.
                if (!FriendModel.checkHasFriendInCache(s)) {
                    friendModel = new FriendModel();

                    friendModel.setACCOUNTSEQ(this.accountseq);	    // 내 시퀀스
                    friendModel.setNAME(this.senderName);			// 상대방 이름
                    friendModel.setNICKNAME(this.senderName);
                    friendModel.setID(this.senderId);
                    friendModel.setSTATUS("5");						//5: 로그아웃중.,
                    friendModel.setFRIENDSEQ(s);
                    friendModel.setISFAVORITE("N");
                    friendModel.setLASTPLACE(sendPlace);
                    friendModel.setLASTPLACEDATE(this.sendDate);

                    // The list holds at most senderSeq, so every friend added here is marked as a
                    // partner.
                    if (s.equals(this.senderSeq))
                        friendModel.setISPARTNER("Y");
                    else
                        friendModel.setISPARTNER("N");

                    FriendModel.inputFriend(friendModel);

                    // 프로필 사진과 스테이터스 업데이트.
                    ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
                    worker.init(s, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                    worker.doWork(service);

                    StatusSyncWorker sworker = new StatusSyncWorker(ctx);
                    sworker.init(s);
                    sworker.doWork(service);

                }
            }
        } catch (Exception e) {
            // friendModel is still null if the failure happened before any model was built.
            throw new WSException(e).setExceptionData(friendModel);
        }
    }

    // 채팅방 번호 얻기, 없으면 생성.
    private void createRoom() throws WSException {
        try {
            // Looks up the room by sender; only when none is found is a new room created with the
            // user's account and the recipient list.
            this.roomSeq = WithTalkRoomModel.getRoomSeq(senderSeq);
            if (roomSeq == null) {
                this.roomSeq = WithTalkRoomModel.createRoom(this.accountseq, this.toAccountSeqList, null, "P", null);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    // 톡 모델 설정
    private void setWithTalkModel() throws WSException {
        try {

            this.wtm.setROOMSEQ(this.roomSeq);
            this.wtm.setSENDMSGSEQ(this.seq);
            this.wtm.setSENDERSEQ(this.senderSeq);
            this.wtm.setSENDDATE(this.sendDate);
            this.wtm.setNAME(this.senderName);
            this.wtm.setISSYSTEM("N");
            this.wtm.setSENDPLACE(this.sendPlace);
            this.wtm.setMSGBODY(this.introduce);
            this.wtm.setMSGTYPE("10");

            // insertDatabase returns the stored model, and that model's MSGSEQ is what the
            // notification and broadcasts use.
            this.wtm = WithTalkModel.insertDatabase(this.wtm);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    // 수신 메세지 브로드캐스트.
    public void doBroadCast() throws WSException {
        try {
            // 메세지 보내기.
            Intent itnt = new Intent("com.mellevan.WITHTALK_RECEIVE_INTENT");
            // Receivers get only the stored message's seq and look the message up from it.
            itnt.putExtra("messageSeq", this.wtm.getMSGSEQ());
            LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);

            // 방 카운트 정리
            WithTalkRoomAdapterManager.getInstance().update(this.wtm.getROOMSEQ());

            // 현재 채팅방에 없으면 알람 보냄
            if (!this.roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
                itnt = new Intent("com.mellevan.MAIN_INTENT");
                itnt.putExtra("mainDataType", "message");
                LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    // 메세지 체크 후 있으면 응답.
    private boolean hasMsg() throws WSException {

        try {
            // Matches on room, sender, message seq and send date together.
            boolean hasMsg = WithTalkModel.hasMessage(this.roomSeq, this.senderSeq, this.seq, this.sendDate);
            return hasMsg;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void followReceiveCheck() throws WSException {
        try {
            // Records the follow message as received, with status "01" and the sender's sendDate
            // used as the receive date.
            wcm = new WithChannelModel();
            wcm.setSENDERSEQ(senderSeq); // 보내는 사람
            wcm.setSEQ(seq); //메세지 시퀀스
            wcm.setSENDERNAME(senderName); 	//보내는 사람 이름
            wcm.setSENDERID(senderId);			//보내는 사람 ID
            wcm.setRECEVIERSEQ(receiverSeq);
            wcm.setSTATUS("01");
            wcm.setRECEIVEDATE(sendDate);
            WithChannelModel.CreateFollowReceiveCheck(wcm);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
