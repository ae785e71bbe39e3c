/*
 * Sends the room-exit message: init() captures the room sequence and its joined member list, and
 * doWork passes them to a WithTalkExitMessenger run by the service on the caller's thread.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;

import java.util.List;

public class WithTalkExitWorker implements WSSWorker {

    private Context ctx;
    private String roomseq;
    private List<String> joins;

    public WithTalkExitWorker(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq) throws WSException {

        try{

            this.roomseq = roomseq;
            // The member list is read when init() runs, so doWork uses the members as they were
            // then. Lookup failures are rethrown as WSException.
            this.joins = WithTalkRoomModel.getJoinsSeqList(roomseq);
        }catch(Exception e){
            throw new WSException(e);
        }

    }

    @Override
    public void doWork(WSService ws) {

        WithTalkExitMessenger messenger = new WithTalkExitMessenger(ctx);
        messenger.init(this.roomseq, this.joins);

        // doWork has no catch, so exceptions from the service reach the caller.
        ws.serviceWork(messenger);

    }
}
