/*
 * Queues an already built reply for sending: init stores the WithPOPReplyModel, and doWork wraps
 * it in a WithPOPReplyMessenger passed to ws.serviceWork. Unlike the message worker, it writes
 * nothing to the database, and errors are only logged.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPReplyWorker implements WSSWorker {

    private Context ctx;
    private WithPOPReplyModel wprm;

    public WithPOPReplyWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(WithPOPReplyModel wprm) {
        this.wprm = wprm;
    }

    @Override
    public void doWork(WSService ws) {
        try {
            WithPOPReplyMessenger wpm = new WithPOPReplyMessenger(ctx, wprm);
            ws.serviceWork(wpm);
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wprm));

        }

    }
}
