/*
 * Sends a read callback for a room on a background thread. doWork fetches the room's latest
 * message that has not been called back. If one exists, it passes that message and the two room
 * sequences from init() to a WithTalkCallBackMessenger run by the service.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkCallBackWorker implements WSSWorker {

    private Context ctx;
    private String roomseq;

    private String sendRoomSeq;

    public WithTalkCallBackWorker(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq,String sendRoomSeq){
        this.roomseq = roomseq;

        this.sendRoomSeq = sendRoomSeq;

    }

    @Override
    public void doWork(final WSService ws) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WithTalkModel wtm = WithTalkModel.getMessagesNotCallbackLast(roomseq);

                    // A null result means no request is made. The thread reads roomseq and
                    // sendRoomSeq when it runs, so a later init() call before then changes what is
                    // sent.
                    if(wtm != null) {

                        WithTalkCallBackMessenger messenger = new WithTalkCallBackMessenger(ctx);
                        messenger.init(roomseq, sendRoomSeq,wtm);

                        ws.serviceWork(messenger);
                    }


                } catch(Exception e){

                    WSUtil.saveExceptionInfo(new WSException(e));

                }

            }
        }).start();

    }
}
