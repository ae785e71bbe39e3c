/*
 * When the service runs it, wraps the person, question and room seqs in a
 * CounselorCallMigrationMessenger and passes it to serviceWork, logging any exception instead of
 * propagating it.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class CounselorCallMigrationWorker implements WSSWorker {
    private String personalSeq;
    private String questionSeq;
    private String roomSeq;

    public CounselorCallMigrationWorker(String personalSeq, String questionSeq, String roomSeq) {
        this.personalSeq = personalSeq;
        this.questionSeq = questionSeq;
        this.roomSeq = roomSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try {

            CounselorCallMigrationMessenger messenger = new CounselorCallMigrationMessenger(personalSeq, questionSeq, roomSeq);
            ws.serviceWork(messenger);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
