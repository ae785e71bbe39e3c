/*
 * Requests a friend's vessel GPS data off the caller's thread. init stores the friend seq, and
 * doWork starts a thread that builds a VesselGPSRequestMessenger and passes it to the service.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class VesselGPSRequestWorker implements WSSWorker {
    private String friendSeq;

    private Context ctx;

    public VesselGPSRequestWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq) {
        this.friendSeq = friendSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            // doWork returns once the thread starts. Failures inside run are logged there, while
            // the outer catch covers only creating and starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        VesselGPSRequestMessenger srm = new VesselGPSRequestMessenger(ctx);
                        srm.init(friendSeq);
                        ws.serviceWork(srm);
                    } catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();
        } catch(Exception e)  {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
