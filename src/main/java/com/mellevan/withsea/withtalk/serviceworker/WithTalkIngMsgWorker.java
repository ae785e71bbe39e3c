/*
 * Sends a request for the message returned by WithTalkModel.getNotResponsdLastMsg. The lookup runs
 * once, in the constructor, and stores that message's send room and message sequences. doWork then
 * sends a WithTalkIngMsgMessenger request for them from a new thread.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;

public class WithTalkIngMsgWorker implements WSSWorker {

    private Context ctx;
    private String sendroomseq;
    private String msgseq;

    public WithTalkIngMsgWorker(Context ctx) throws WSException {
        try {
            this.ctx = ctx;
            // Because init runs inside the constructor, a failed lookup surfaces as a WSException
            // from construction.
            init();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void init() throws WSException {
        try {
            HashMap<String, String> map = WithTalkModel.getNotResponsdLastMsg();
            // A null map leaves both fields null. A map without one of the keys leaves that field
            // null. In either case doWork later sends nothing.
            if(map!=null){
                this.sendroomseq = map.get("sendroomseq");
                this.msgseq = map.get("msgseq");
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    @Override
    public void doWork(final WSService ws) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values must be present; otherwise the thread ends without making a
                    // request.
                    if(msgseq!=null&&sendroomseq!=null) {
                        WithTalkIngMsgMessenger im = new WithTalkIngMsgMessenger(ctx);
                        im.init(sendroomseq, msgseq);
                        ws.serviceWork(im);
                    }
                } catch (Exception e) {
                    // Exceptions are recorded inside the thread and never reach the caller of
                    // doWork.
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();
    }
}
