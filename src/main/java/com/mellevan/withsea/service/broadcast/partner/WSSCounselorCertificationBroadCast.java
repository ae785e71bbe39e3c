/*
 * Handles a counselor-certification push for a partner. It replaces the stored certification
 * record, answers the server, adds the partner as a friend if not cached, then posts a chat
 * message about the new counselor. The message waits for the partner's profile picture: a
 * background task downloads it and then sends the message, while a 5-second timer sends it if the
 * download runs long. Both paths call sendMessage, and the isMessageSended flag lets only the
 * first successful call insert and announce the message. initMember fills every field and must run
 * first.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.counselor.serviceworker.CounselorCertificationResponseWorker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.broadcast.message.WSSMsgNotification;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WSSCounselorCertificationBroadCast {

    private WSService service;
    private String partnerId;
    private String partnerSeq;
    private String personalSeq;
    private String mgtSeq;
    private String accountSeq;
    private String counselorAccountSeq;
    private String partnerName;
    private String counselorName;
    private String counselorId;
    private String photo;
    private String sendDate;
    private Context ctx;
    private JSONObject jobj;
    /**
     * When isTotalMsg is false, every message raises a notification. When it is true, only the one
     * with isLastMsg true does.
     */
    private boolean isTotalMsg;
    private boolean isLastMsg;
    /**
     * Delay in milliseconds before the timer sends the message without waiting further for the
     * download.
     */
    private final int fileDelayTime = 5000;
    /**
     * Set after a successful send. The timer's Runnable and onPostExecute both check it, and both
     * run on the main thread, so the check and set never interleave.
     */
    private boolean isMessageSended = false;
    /**
     * Read by FileAsyncTask to cancel the pending timer. It stays null until doProcess posts the
     * timer.
     */
    Handler handler;

    public WSSCounselorCertificationBroadCast(Context ctx, JSONObject jobj, WSService service, boolean isTotalMsg, boolean isLastMsg) {
        this.ctx = ctx;
        this.jobj = jobj;
        this.service = service;
        this.isTotalMsg = isTotalMsg;
        this.isLastMsg = isLastMsg;
    }

    public void doProcess() throws WSException {
        try {

            initMember();

            // This runs before saveCounselorCertificationInfo, so the delete for this partnerSeq
            // and mgtSeq pair cannot remove the row about to be written.
            CounselorModel.delete(partnerSeq, mgtSeq);

            saveCounselorCertificationInfo();
            sendReceive();

            addFriend();

            // Fetches the profile picture keyed by personalSeq. The fields used by sendMessage are
            // already set by this point.
            new FileAsyncTask(this).execute(personalSeq);

            // Sends the message anyway if the profile picture transfer has not finished in time
            // On the main looper: the socket hands each message over on a thread of its own.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        sendMessage();
                    } catch (WSException e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            }, fileDelayTime);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Holds the broadcast only weakly. A failed download is logged and still reaches
     * onPostExecute, so the message is sent either way.
     */
    private static class FileAsyncTask extends AsyncTask<String, Void, Void> {
        private WeakReference<WSSCounselorCertificationBroadCast> broadCast;

        FileAsyncTask(WSSCounselorCertificationBroadCast broadCast) {
            this.broadCast = new WeakReference<>(broadCast);
        }

        protected Void doInBackground(String... friendSeq) {
            try {
                WSFileTransfer transfer = FriendModel.getProfilePicWorker(friendSeq[0]);
                transfer.startTransfer();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            try {
                // Cancels the 5-second timer so a finished download sends the message at once. If
                // the timer already fired, the flag makes the call below do nothing.
                if(broadCast.get().handler != null) {
                    broadCast.get().handler.removeCallbacksAndMessages(null);
                }
                broadCast.get().sendMessage();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }

    private void sendMessage() throws WSException {
        try{
            // For example, the timer fires at 5 s, sends the message and sets the flag, so a
            // download ending at 7 s skips. If createRoom or the insert throws, the flag stays
            // false and a later call retries.
            if (!isMessageSended) {
                String roomSeq = createRoom();
                String msgSeq = setWithTalkModel(roomSeq);

                if (!isTotalMsg) {
                    new WSSMsgNotification(ctx).sendNoti(roomSeq, msgSeq, "WithTalk");
                } else {
                    if (isLastMsg) {
                        new WSSMsgNotification(ctx).sendNoti(roomSeq, msgSeq, "WithTalk");
                    }
                }
                doBroadCast(msgSeq, roomSeq);
            }
            isMessageSended = true;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    private void sendReceive() throws WSException {
        try {
            new CounselorCertificationResponseWorker(partnerSeq, mgtSeq).doWork(service);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void initMember() {
        // Our own account, taken from stored status rather than the message body.
        accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
        partnerSeq = JSONUtil.getBodyValue(jobj, "partnerSeq");
        partnerId = JSONUtil.getBodyValue(jobj, "partnerId");
        personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
        mgtSeq = JSONUtil.getBodyValue(jobj, "mgtSeq");
        counselorAccountSeq = JSONUtil.getBodyValue(jobj, "counselorAccountSeq");
        partnerName = JSONUtil.getBodyValue(jobj, "partnerName");
        counselorName = JSONUtil.getBodyValue(jobj, "counselorName");
        counselorId = JSONUtil.getBodyValue(jobj, "counselorId");
        sendDate = JSONUtil.getBodyValue(jobj, "sendDate");
        photo = JSONUtil.getBodyValue(jobj, "pictureKey");
    }

    private void addFriend() throws WSException {
        FriendModel friendModel = null;

        try {
            // A partner already in the friend cache skips both the friend insert and the two
            // server requests.
            if (!FriendModel.checkHasFriendInCache(personalSeq)) {
                friendModel = new FriendModel();

                friendModel.setACCOUNTSEQ(accountSeq); // 계정 시퀀스
                friendModel.setNAME(partnerName); // 이름
                friendModel.setNICKNAME(partnerName); // 닉네임
                friendModel.setID(partnerId); // ID
                friendModel.setSTATUS("5"); // 친구 상태
                friendModel.setFRIENDSEQ(personalSeq); // 친구 시퀀스
                friendModel.setISFAVORITE("N"); // 즐겨찾기 여부
                friendModel.setLASTPLACE("SHORE"); // 마지막 접속 위치
                friendModel.setLASTPLACEDATE(sendDate); // 마지막 접속 시간
                friendModel.setISPARTNER("Y"); // 파트너 친구

                FriendModel.inputFriend(friendModel);

                // The profile and status requests are keyed by partnerSeq, while the friend row
                // uses personalSeq.
                ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
                worker.init(partnerSeq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                worker.doWork(service);

                StatusSyncWorker sworker = new StatusSyncWorker(ctx);
                sworker.init(partnerSeq);
                sworker.doWork(service);
            }
        } catch (Exception e) {
            // friendModel is still null here if the cache check itself failed.
            throw new WSException(e).setExceptionData(friendModel);
        }
    }

    private String createRoom() throws WSException {
        try {
            // Reuses the room already held with personalSeq. Otherwise it creates a "P" room
            // between our account and that single member.
            String roomSeq = WithTalkRoomModel.getRoomSeq(personalSeq);

            if(roomSeq == null) {
                List<String> toAccountSeqList = new ArrayList<>();
                toAccountSeqList.add(personalSeq);
                roomSeq = WithTalkRoomModel.createRoom(accountSeq, toAccountSeqList, null, "P", null);
            }
            return roomSeq;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private String setWithTalkModel(String roomSeq) throws WSException {
        try {
            WithTalkModel wtm = new WithTalkModel();
            wtm.setROOMSEQ(roomSeq);
            wtm.setSENDERSEQ(personalSeq);
            wtm.setSENDDATE(sendDate);
            wtm.setNAME(partnerName);
            wtm.setISSYSTEM("N");
            wtm.setSENDPLACE("SHORE");
            wtm.setMSGBODY(createMessage());
            wtm.setMSGTYPE("11");
            wtm.setSENDSTATUS("5");
            // The message counts as read only when its room is the one currently open.
            if (roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
                wtm.setISVIEW("Y");
            } else {
                wtm.setISVIEW("N");
            }

            wtm = WithTalkModel.insertDatabase(wtm);

            return wtm.getMSGSEQ();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void doBroadCast(String msgSeq, String roomSeq) throws WSException {
        try {
            Intent itnt = new Intent("com.mellevan.WITHTALK_RECEIVE_INTENT");
            itnt.putExtra("messageSeq", msgSeq);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            // The room list is refreshed every time. MAIN_INTENT goes out only when the message's
            // room is not the one currently shown.
            WithTalkRoomAdapterManager.getInstance().update(roomSeq);
            if (roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
                // 현재 WithTalkRoomActivity가 열려있는 상태
            } else {
                // 현재 WithTalkRoomActivity가 닫힌 상태
                itnt = new Intent("com.mellevan.MAIN_INTENT");
                itnt.putExtra("mainDataType","message");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void saveCounselorCertificationInfo() throws WSException {
        try {
            CounselorModel cm = new CounselorModel();

            cm.setCOUNSELORACCOUNTSEQ(counselorAccountSeq);
            cm.setCOUNSELORID(counselorId);
            cm.setCOUNSELORNAME(counselorName);
            cm.setMGTSEQ(mgtSeq);
            cm.setPARTNERNAME(partnerName);
            cm.setPARTNERSEQ(partnerSeq);
            cm.setPERSONALSEQ(this.personalSeq);
            cm.setSENDDATE(sendDate);
            cm.setPHOTO(photo);
            cm.setSTATUS("2");

            CounselorModel.CreateCounselorCertification(cm);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private String createMessage() throws WSException {
        try {
            // Joins label, partner name and suffix as they are, adding no separators.
            return ctx.getString(R.string.label_counselor_partner_account) + partnerName + ctx.getString(R.string.msg_partner_counselor_add);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
