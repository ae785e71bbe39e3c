/*
 * Sends a friend status sync on the caller's thread. init sets the friend, an optional
 * initFirstSync call replaces the default "N" flag, and doWork copies both into a
 * StatusSyncMessenger for the service.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class StatusSyncWorker implements WSSWorker {
    private String friendSeq;
    private String firstSync = "N";

    private Context ctx;

    public StatusSyncWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq) {
        this.friendSeq = friendSeq;
    }
    /**
     * Must be called before doWork, since doWork copies the value into the messenger.
     */
    public void initFirstSync(String firstSync) {
        this.firstSync = firstSync;
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            StatusSyncMessenger ssm = new StatusSyncMessenger(ctx);
            ssm.init(friendSeq, firstSync);
            ws.serviceWork(ssm);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
