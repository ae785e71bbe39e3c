/*
 * Processes the response to a sent WithPOP message, taking msgSeq, status and sendDate from the
 * already-parsed IngMsgResponseData body. On "Y" it loads the stored message for its send place,
 * broadcasts the result to the message list, marks the message "2" and saves the server's send
 * date. Any other status marks it "3". In both cases the room list gets the new status and
 * WithPOPIngMsgWorker runs with the service. Broadcasts use the context from WithSeaApp, since
 * this class is given none.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.IngMsgResponseData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPIngMsgWorker;

public class WSSWithPopIngResponseBroadcast {
    private IngMsgResponseData md;
    private WSService service;

    private String msgseq;
    private String sendDate;
    private String status;

    public WSSWithPopIngResponseBroadcast(IngMsgResponseData md, WSService service) {
        this.md = md;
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

    private void initVariables() throws WSException{

        try {

            msgseq = md.body.msgSeq;
            status = md.body.status;
            sendDate = md.body.sendDate;


        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void proc() throws WSException {

        try {

            if(status.equals("Y")) { // wihtPop 메시지가 성공인 경우

                // The stored model is read first so that its send place can go into both the
                // broadcast and the send-date update.
                WithPOPModel wpm = WithPOPModel.getModelByMsgSeq(msgseq);

                // 메시지 리스트 새로고침
                Intent itnt = new Intent("com.mellevan.WITHPOP_RESPONSE_INTENT");
                itnt.putExtra("msgSeq",msgseq);
                itnt.putExtra("sendDate",sendDate);
                itnt.putExtra("sendPlace",wpm.getSENDPLACE());
                itnt.putExtra("msgType", "WithPop");
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

                // 메시지 상태 변경 [WithPop]
                WithPOPModel.setStatus(msgseq, "2");

                // 전송시간 변경
                WithPOPModel.updateSendDate(msgseq, sendDate, wpm.getSENDPLACE());

                // 방 리스트 새로 고침 [WithPop]
                sendBroadCast("2");

            } else { // wihtPop 메시지가 실패인 경우

                // 메시지 상태 변경 [WithPop]
                WithPOPModel.setStatus(msgseq, "3");

                // 방 리스트 새로 고침 [WithPop]
                sendBroadCast("3");

            }

            // 다음 메시지 보내기
            WithPOPIngMsgWorker worker = new WithPOPIngMsgWorker();
            worker.doWork(service);

        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void sendBroadCast(String status) throws WSException {

        try {

            Intent itnt = new Intent("com.mellevan.WITHPOP_ROOM_LIST_STATUS_CHANGE_INTENT");
            // The extra key here is "msgseq" in lower case, unlike "msgSeq" on the message-list
            // intent, so receivers must read it by this exact key.
            itnt.putExtra("msgseq", msgseq);
            itnt.putExtra("status", status);
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);

        } catch (Exception e) {
            throw new WSException(e);
        }

    }
}
