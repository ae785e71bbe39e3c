/*
 * Sends an add-partner request off the calling thread. doWork starts a new thread that builds an
 * AddPartnerByIdMessenger with the stored ID and hands it to the service's serviceWork.
 */
package com.mellevan.withsea.partner.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class AddPartnerByIdWorker implements WSSWorker {
    private Context ctx;
    /**
     * Passed to the messenger's init as the friend ID.
     */
    private String friendSeq;

    public AddPartnerByIdWorker(Context ctx, String friendSeq){
        this.ctx = ctx;
        this.friendSeq = friendSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try{
            // doWork returns at once, and serviceWork runs on the new thread. Exceptions from the
            // thread are only logged there and never reach the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        AddPartnerByIdMessenger messenger = new AddPartnerByIdMessenger(ctx);
                        messenger.init(friendSeq);
                        ws.serviceWork(messenger);
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
