/*
 * Sends a joiner refresh request for one room on the calling thread. init sets the room sequence,
 * and doWork wraps it in a WithTalkGroupRoomJoinerRefreshMessenger for WSService.serviceWork.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkGroupRoomJoinerRefreshWorker implements WSSWorker {

    private String roomSeq;

    public WithTalkGroupRoomJoinerRefreshWorker() throws WSException {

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
        // Any exception is only recorded, so doWork returns normally even when nothing was sent.
        try {
            WithTalkGroupRoomJoinerRefreshMessenger wm = new WithTalkGroupRoomJoinerRefreshMessenger();
            wm.init(this.roomSeq);
            ws.serviceWork(wm);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
