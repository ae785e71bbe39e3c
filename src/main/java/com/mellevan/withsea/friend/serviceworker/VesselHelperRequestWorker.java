/*
 * Sends a vessel helper request for one friend on a new thread. init stores the friend seq, and
 * doWork starts a thread that builds a VesselHelperRequestMessenger and hands it to the service,
 * returning before the request is sent.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class VesselHelperRequestWorker implements WSSWorker {
    private String friendSeq;

    private Context ctx;

    public VesselHelperRequestWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq) {
        this.friendSeq = friendSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            // Exceptions inside run are logged on that thread; the outer catch covers only
            // starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        VesselHelperRequestMessenger srm = new VesselHelperRequestMessenger(ctx);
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
