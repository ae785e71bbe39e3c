/*
 * Runs the max-message-sequence request off the caller's thread: doWork starts a new Thread that
 * builds a WiTalkMaxMsgSeqMessenger and passes it to the service, and doWork returns without
 * waiting.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * Wi Talk 최대 메시지 순번 조회를 위한 작업자
 *
 */
public class WiTalkMaxMsgSeqWorker implements WSSWorker {

    private Context ctx;

    public WiTalkMaxMsgSeqWorker(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public void doWork(final WSService ws) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    WiTalkMaxMsgSeqMessenger messenger = new WiTalkMaxMsgSeqMessenger(ctx);

                    ws.serviceWork(messenger);

                } catch(Exception e){

                    // Failures inside the thread are only logged here, and nothing is reported
                    // back to the caller of doWork.
                    WSUtil.saveExceptionInfo(new WSException(e));

                }

            }
        }).start();

    }
}
