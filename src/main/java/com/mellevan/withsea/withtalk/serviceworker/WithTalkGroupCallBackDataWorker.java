/*
 * Asks the service for group callback data for one room from a background thread. Callers
 * construct it with a Context, call init with the room sequence, then call doWork. The new thread
 * reads roomseq only when it runs, and builds and initialises a WithTalkGroupCallBackDataMessenger
 * before passing it to WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkGroupCallBackDataWorker implements WSSWorker {

    private Context ctx;
    private String roomseq;

    public WithTalkGroupCallBackDataWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String roomseq){
        this.roomseq=roomseq;
    }

    @Override
    public void doWork(final WSService ws) {
        // doWork returns at once. Any failure inside the thread is only recorded through
        // WSUtil.saveExceptionInfo and never reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WithTalkGroupCallBackDataMessenger wm = new WithTalkGroupCallBackDataMessenger(ctx);
                    wm.init(roomseq);
                    ws.serviceWork(wm);

                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();
    }
}
