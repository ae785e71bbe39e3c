/*
 * Handles the server's answer to one WithPOP reply. It reads msgSeq, replySeq and status from the
 * JSON body and stores 1 on that reply for success or -1 for failure. On success it also alerts
 * in-app screens. Either way it then runs WithPOPIngReplyWorker with the service. Errors from any
 * step come out as WSException.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPIngReplyWorker;

import org.json.JSONObject;

public class WSSWithPOPReplyIngResponseBroadcast {
    private String msgSeq;
    private String replySeq;
    private String status;

    private Context ctx;
    private JSONObject jobj;
    private WSService service;

    public WSSWithPOPReplyIngResponseBroadcast(Context ctx, JSONObject jobj, WSService service) {
        this.ctx = ctx;
        this.jobj = jobj;
        this.service = service;
    }

    public void doProcess() throws WSException {

        try {
            initVariables();
            proc();

        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void initVariables() throws WSException {

        try {

            msgSeq = JSONUtil.getBodyValue(jobj,"msgSeq");
            replySeq = JSONUtil.getBodyValue(jobj,"replySeq");
            status = JSONUtil.getBodyValue(jobj,"status");

        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void proc() throws WSException {

        try {

            // Only an exact "Y" counts as success. "N", an empty string or any other value takes
            // the failure branch.
            if(status.equals("Y")) { // wihtPop 답신이 성공인 경우

                WithPOPReplyModel.setStatus(msgSeq, replySeq, String.valueOf(1));

                // 메시지 리스트 새로고침
                Intent itnt = new Intent("com.mellevan.WITHPOP_REPLY_RESPONSE_INTENT");
                itnt.putExtra("replySeq", replySeq);
                itnt.putExtra("msgSeq", msgSeq);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            } else { // wihtPop 답신이 실패인 경우

                WithPOPReplyModel.setStatus(msgSeq, replySeq, String.valueOf(-1));

            }

            // 다음 답신 보내기
            WithPOPIngReplyWorker worker = new WithPOPIngReplyWorker(ctx);
            worker.doWork(service);

        } catch (Exception e) {

            throw new WSException(e);

        }
    }
}
