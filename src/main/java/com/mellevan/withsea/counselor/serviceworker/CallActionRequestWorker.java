/*
 * Holds the call action parameters. When the service runs it, it wraps them in a new
 * CallActionRequestMessenger and hands that to serviceWork, logging any exception instead of
 * throwing it.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class CallActionRequestWorker implements WSSWorker {
    private String actionType;
    private String personalSeq;
    private String questionSeq;
    private String roomSeq;

    public CallActionRequestWorker(String personalSeq, String questionSeq, String roomSeq, String actionType) {
        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
        this.roomSeq = roomSeq;
        this.actionType = actionType;
    }

    @Override
    public void doWork(final WSService ws) {
        try {

            // A fresh messenger is built on each run, with the four fields passed through
            // unchanged.
            CallActionRequestMessenger messenger = new CallActionRequestMessenger(personalSeq, questionSeq, roomSeq, actionType);
            ws.serviceWork(messenger);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
