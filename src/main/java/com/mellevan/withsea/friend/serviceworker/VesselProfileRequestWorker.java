/*
 * Hands a vessel profile request to the service on a background thread. Callers build it with a
 * Context and call init with a friend sequence and work type before doWork. doWork then starts a
 * new thread that creates a VesselProfileRequestMessenger from those fields and passes it to
 * WSService.serviceWork, so doWork returns before the request runs.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class VesselProfileRequestWorker implements WSSWorker {
    private Context ctx;
    private String friendSeq;
    private VesselProfileRequestWorkerType workType;

    public VesselProfileRequestWorker(Context ctx){
        this.ctx = ctx;
    }

    public void init(String friendSeq, VesselProfileRequestWorkerType workType) {
        this.friendSeq = friendSeq;
        this.workType = workType;
    }

    public enum VesselProfileRequestWorkerType {
        ONE, ALL,ADD
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            // Each doWork call starts its own thread. Exceptions thrown inside it are logged
            // through WSUtil.saveExceptionInfo because they cannot reach doWork's caller.
            Thread th = new Thread(new Runnable(){
                @Override
                public void run(){
                    try {
                        VesselProfileRequestMessenger messenger = new VesselProfileRequestMessenger(ctx);
                        messenger.init(friendSeq, workType);
                        ws.serviceWork(messenger);
                    } catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            th.start();
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
