/*
 * Sends a group callback request for one room from a background thread. The caller constructs the
 * worker, calls init with the room sequence, and then calls doWork. The thread builds a
 * WithTalkGroupCallBackMessenger with that sequence and hands it to WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkGroupCallBackWorker implements WSSWorker {

    private Context ctx;
    private String roomseq;

    public WithTalkGroupCallBackWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String roomseq){
        this.roomseq=roomseq;
    }

    @Override
    public void doWork(final WSService ws) {
        // Failures are only recorded inside the thread, so doWork cannot report them to its
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WithTalkGroupCallBackMessenger wm = new WithTalkGroupCallBackMessenger(ctx);
                    wm.init(roomseq);
                    ws.serviceWork(wm);

                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();
    }
}
