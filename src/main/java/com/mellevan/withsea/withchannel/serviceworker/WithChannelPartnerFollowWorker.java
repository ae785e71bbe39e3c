/*
 * Runs the partner follow request off the calling thread. doWork() starts a new thread that builds
 * a messenger from the stored context and accounts and hands it to the given service's
 * serviceWork(). doWork() returns at once, so nothing comes back to the caller here. Any exception
 * inside the thread is saved instead of reaching the caller.
 */
package com.mellevan.withsea.withchannel.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithChannelPartnerFollowWorker implements WSSWorker{
    private Context ctx;
    private String partenrAccount;
    private String followAccount;

    public WithChannelPartnerFollowWorker(Context ctx, String partenrAccount, String followAccount) {
        this.ctx = ctx;
        this.partenrAccount = partenrAccount;
        this.followAccount = followAccount;
    }

    @Override
    public void doWork(final WSService ws) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    WithChannelPartnerFollowMessenger messenger = new WithChannelPartnerFollowMessenger(ctx, partenrAccount, followAccount);
                    ws.serviceWork(messenger);
                }catch (Exception e){
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();

    }
}
