/*
 * Sends a group room check for one room on the caller's own thread, unlike the callback workers,
 * which start a new thread. After construction and init, doWork builds a
 * WithTalkGroupRoomCheckMessenger with that room sequence and hands it to WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkGroupRoomCheckWorker implements WSSWorker {

    private Context ctx;
    private String roomSeq;

    public WithTalkGroupRoomCheckWorker(Context ctx) throws WSException {
        try{
            this.ctx = ctx;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void init(String roomSeq) throws WSException {
        try {
            this.roomSeq = roomSeq;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    @Override
    public void doWork(final WSService ws) {
        // Exceptions are recorded through WSUtil.saveExceptionInfo and not rethrown. doWork
        // therefore gives no sign of whether the request went out.
        try {
            WithTalkGroupRoomCheckMessenger wm = new WithTalkGroupRoomCheckMessenger(ctx);
            wm.init(this.roomSeq);
            ws.serviceWork(wm);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
