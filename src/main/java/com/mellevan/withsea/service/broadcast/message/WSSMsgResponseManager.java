/*
 * Collects response records for broadcast messages and sends them to the server in periodic
 * batches through one shared instance. Each setResponseMessage call appends a
 * "room|message|sender" entry and, when no batch is pending, starts a background thread. That
 * thread waits the interval, joins all queued entries with commas, and passes them to the service
 * in one messenger. startFlag, changed only under the instance lock, stops a second batch thread
 * from starting while one is pending. A finished batch starts the next one at once if entries
 * arrived meanwhile.
 */
package com.mellevan.withsea.service.broadcast.message;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkGroupReceiveResponseMessenger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 서비스 브로드 캐스팅에서 받은 메시지에 대해 응답을 보낼 전송 매니저
 *
 * 서버의 연속적인 응답 요청으로 빈번히 메시지가 서버로 요청하는 현상을 막기 위해, 주기적으로 전송한다.
 *
 */

public class WSSMsgResponseManager {
    private static WSSMsgResponseManager    instance   = null;

    /**
     * Pending entries in arrival order, each "roomSeq|sendMsgSeq|senderSeq"; shared between
     * callers and the batch thread, so access goes through the instance lock.
     */
    private List<String> infos;
    private String accountSeq;
    private WSService service;
    /**
     * Delay in milliseconds before a batch is sent; entries arriving within it join that batch,
     * e.g. three calls within 5000 ms yield one send of three comma-separated entries.
     */
    private int interval    = 5000;

    /**
     * True when no batch thread is pending.
     */
    private boolean startFlag = true;
    //--------------------------------------------------------------------------------------------

    private WSSMsgResponseManager(String accountSeq, WSService service) throws WSException {
        try{
            this.infos          = new ArrayList<>();
            this.accountSeq     = accountSeq;
            this.service        = service;
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    //--------------------------------------------------------------------------------------------

    public static WSSMsgResponseManager getInstance(String accountSeq, WSService service) throws WSException {
        try{
            // Only the first call's accountSeq and service are kept; later calls get the same
            // instance whatever arguments they pass.
            if(instance == null){
                instance = new WSSMsgResponseManager(accountSeq, service);
            }
            return instance;
        }catch (Exception e){
            throw new WSException(e);
        }
    }
    //--------------------------------------------------------------------------------------------

    public synchronized void setResponseMessage(String roomSeq, String sendMsgSeq, String senderSeq) throws WSException {
        try{
            // 시퀀스 설정
            infos.add(roomSeq + "|" + sendMsgSeq + "|" + senderSeq);

            // 메시지 전송
            if(startFlag) { sendToServer(); }
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    //--------------------------------------------------------------------------------------------

    private void sendToServer() throws WSException {
        try{
            // Cleared before the thread starts so that calls arriving during the wait only queue
            // their entries.
            startFlag = false;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean sent = false;
                    try {
                        Thread.sleep(interval);
                        int count;
                        String info;
                        synchronized (WSSMsgResponseManager.this) {
                            // The count is taken together with the joined string so that only
                            // these entries are removed later; entries appended during the send
                            // sit after index count.
                            count = infos.size();
                            info = StringUtils.join(infos, ",");
                        }

                        WSSMessenger sc = new WithTalkGroupReceiveResponseMessenger(
                                info,
                                accountSeq);

                        // 모아둔 응답을 서버로 전송
                        service.serviceWork(sc);
                        // Sent entries are removed only after a successful send. If serviceWork
                        // throws, the entries stay and are sent with the next batch.
                        synchronized (WSSMsgResponseManager.this) {
                            // Entries are only appended at the end and only removed here, so the
                            // first count entries are exactly the ones that were sent.
                            infos.subList(0, count).clear();
                        }
                        sent = true;
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo (new WSException(e));
                    }finally{
                        synchronized (WSSMsgResponseManager.this) {
                            // After a failed send the flag is still reset but no thread starts, so
                            // the kept entries wait for the next setResponseMessage call.
                            startFlag = true;
                            // Entries added while this batch was out start the next batch at once.
                            if (sent && !infos.isEmpty()) {
                                try {
                                    sendToServer();
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        }
                    }

                }
            });
            thread.start();
        }catch (Exception e){
            throw new WSException(e);
        }
    }
}
