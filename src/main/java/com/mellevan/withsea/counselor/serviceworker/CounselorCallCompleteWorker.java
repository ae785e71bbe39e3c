/*
 * When the service runs it, wraps the person and question seqs in a CounselorCallCompleteMessenger
 * and passes it to serviceWork, logging any exception instead of propagating it.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class CounselorCallCompleteWorker implements WSSWorker {
    private String personalSeq;
    private String questionSeq;

    public CounselorCallCompleteWorker(String personalSeq, String questionSeq) {
        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try {

            CounselorCallCompleteMessenger messenger = new CounselorCallCompleteMessenger(personalSeq, questionSeq);
            ws.serviceWork(messenger);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
