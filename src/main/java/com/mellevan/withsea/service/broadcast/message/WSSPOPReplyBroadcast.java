/*
 * Handles one incoming WithPop reply. It builds a WithPOPReplyModel from the message body and
 * acknowledges a duplicate without storing it. Otherwise it stores the reply, marks it in the
 * shared adapter, acknowledges it, raises a notification and broadcasts to the UI. initMember must
 * run first because hasMsg, the acknowledgement messenger and the broadcasts all read the wprm and
 * sendReplySeq it fills. Failures in doProcess are rethrown as a WSException carrying wprm.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyResponseData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPAdapterManager;

import org.json.JSONObject;

public class WSSPOPReplyBroadcast {

    private MessageReplyData md;
    private WithPOPReplyModel wprm;
    private Context ctx;
    private WSService service;

    private String accountseq;
    private String sendReplySeq;

    public WSSPOPReplyBroadcast(Context ctx, MessageReplyData md, WSService service) {
        this.ctx = ctx;
        this.md = md;
        this.service = service;
    }

    public void doProcess() throws WSException {
        try {

            initMember();

            // The duplicate check uses the whole built model. A duplicate is acknowledged again
            // but not stored, notified or broadcast.
            if (hasMsg()) {

                responseToServer();
                return;

            } else {

                WithPOPReplyModel.insertDatabase(wprm);
                // Once the reply is stored, the shared adapter is updated with "Y" so any list
                // already shown reflects it.
                WithPOPAdapterManager.getInstance().updateReply(wprm,"Y");

                // The acknowledgement follows the insert, and the notification follows the
                // acknowledgement.
                responseToServer();
                // A missing alarm setting counts as enabled, and only "N" suppresses the
                // notification.
                if (WSUtil.getStatus(WSStatusTypeEnum.setAlarm)==null || !WSUtil.getStatus(WSStatusTypeEnum.setAlarm).equals("N")) {
                    new WSSReplyNotification(ctx).sendNoti(wprm.getREPLYSEQ());
                }
                doBroadCast();
            }

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wprm);
        }
    }

    private void initMember() throws WSException {
        try {

            wprm = new WithPOPReplyModel();
            accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            String msgSeq = md.body.msgSeq;
            String replyAccountSeq = md.body.replyAccountSeq;
            String replySeq = md.body.replySeq;
            String replyName = md.body.replyName;
            String replyPlace = md.body.replyPlace;
            String replyDate = md.body.replyDate;
            String replyBody = md.body.replyBody;
            String toPersonName = md.body.toPersonName;
            // The message's reply sequence is looked up from local storage before this reply is
            // inserted.
            String msgReplySeq = WithPOPReplyModel.getMsgReplySeq(msgSeq);
            String replyReceiverSeq = md.body.replyReceiverSeq;

            wprm.setMSGSEQ(msgSeq);
            // The own account is recorded as the receiver, and the reply starts as STATUS "1" and
            // unviewed.
            wprm.setTOACCOUNTSEQ(accountseq);
            wprm.setREPLYACCOUNTSEQ(replyAccountSeq);
            wprm.setREPLYSEQ(replySeq);
            wprm.setREPLYNAME(replyName);
            wprm.setREPLYPLACE(replyPlace);
            wprm.setREPLYDATE(replyDate);
            wprm.setREPLYBODY(replyBody);
            wprm.setSTATUS(String.valueOf(1));
            wprm.setISVIEW("N");
            wprm.setMSGREPLYSEQ(msgReplySeq);
            wprm.setTOPERSONNAMES(toPersonName);
            wprm.setREPLYRECEIVERSEQ(replyReceiverSeq);

            // Kept separately so the acknowledgement uses the replySeq taken from the body.
            sendReplySeq = replySeq;

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void responseToServer() throws WSException {
        try {
            service.serviceWork(receiveResponseMessenger);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private boolean hasMsg() throws WSException {
        try {
            return WithPOPReplyModel.hasMessage(this.wprm);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds the "withPOPReplyResponse" acknowledgement from the stored model's message sequence,
     * reply account and date. If building it fails, the exception is saved and null is returned.
     */
    private WSSMessenger receiveResponseMessenger = new WSSMessenger() {

        @Override
        public JSONObject work(WSSData wssd) {

            JSONObject cbjson = null;

            try {
                MessageReplyResponseData md = new MessageReplyResponseData();
                md.header.accountSeq = accountseq;
                md.header.work = "withPOPReplyResponse";
                md.body.msgSeq = wprm.getMSGSEQ();
                md.body.replyAccountSeq = wprm.getREPLYACCOUNTSEQ();
                md.body.replyDate = wprm.getREPLYDATE();
                md.body.replySeq = sendReplySeq;

                cbjson = new JSONObject(new Gson().toJson(md));

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return cbjson;
        }
    };

    /**
     * Sends two local broadcasts: one with the reply and message sequences for reply screens, then
     * one telling the main screen that message data changed.
     */
    public void doBroadCast() throws Exception {
        try {

            Intent itnt = new Intent("com.mellevan.WITHPOP_REPLY_INTENT");
            itnt.putExtra("replySeq", wprm.getREPLYSEQ());
            itnt.putExtra("msgSeq", wprm.getMSGSEQ());
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            itnt = new Intent("com.mellevan.MAIN_INTENT");
            itnt.putExtra("mainDataType", "message");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
