/*
 * Sends one group room in/out response on the calling thread. init stores the room, account,
 * message kind and date. doWork passes these four values to a WithTalkGroupRoomResponseMessenger
 * and hands that messenger to WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkGroupRoomInOutResponseWorker implements WSSWorker {

    private Context ctx;
    private String roomSeq;
    private String accountSeq;
    private String msgKind;
    private String date;

    public WithTalkGroupRoomInOutResponseWorker(Context ctx) throws WSException {
        try{
            this.ctx = ctx;
        }catch(Exception e){
            throw new WSException(e);
        }

    }

    public void init(String roomSeq, String accountSeq, String msgKind, String date) throws WSException {
        try {
            this.roomSeq = roomSeq;
            this.accountSeq = accountSeq;
            this.msgKind = msgKind;
            this.date = date;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            WithTalkGroupRoomResponseMessenger wm = new WithTalkGroupRoomResponseMessenger(ctx);
            // The argument order must match WithTalkGroupRoomResponseMessenger.init: room,
            // account, kind, date. This accountSeq ends up in the message body, while the header
            // account is read from status.
            wm.init(this.roomSeq, this.accountSeq, this.msgKind, this.date);
            ws.serviceWork(wm);
        } catch (Exception e) {
            // Failures are recorded and swallowed, so the caller gets no result or error from
            // doWork.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
