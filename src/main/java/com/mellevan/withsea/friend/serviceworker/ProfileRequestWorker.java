/*
 * Queues a profile request for one friend. init stores the friend seq and the type, and doWork
 * starts a new thread that builds a ProfileRequestMessenger and passes it to the service, so
 * doWork returns before the request is sent.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class ProfileRequestWorker implements WSSWorker {
    private String friendSeq;
    private ProfileRequestWorkerType workType;

    private Context ctx;

    public ProfileRequestWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq, ProfileRequestWorkerType workType) {
        this.friendSeq = friendSeq;
        this.workType = workType;
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            // Exceptions inside the thread are logged there; the outer catch covers only starting
            // the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProfileRequestMessenger srm = new ProfileRequestMessenger(ctx);
                        srm.init(friendSeq, workType);
                        ws.serviceWork(srm);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    /**
     * The request scope, sent to the service as the constant's name.
     */
    public enum ProfileRequestWorkerType {
        ONE,
        ALL,
        ADD;
    }
}
