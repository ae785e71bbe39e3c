/*
 * Sends the counselor certification response: doWork wraps the two sequences given at construction
 * in a CounselorCertificationResponseMessenger and passes it to the given WSService's serviceWork.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * <pre>
 * com.mellevan.withsea.counselor.serviceworker
 *
 * CounselorCertificationResponseWorker.java
 * </pre>
 * 작업내용 : 상담사 자격 인증 응답 보내기
 */
public class CounselorCertificationResponseWorker implements WSSWorker
{
    private String partnerSeq;
    private String mgtSeq;

    public CounselorCertificationResponseWorker(String partnerSeq, String mgtSeq)
    {
        this.partnerSeq = partnerSeq;
        this.mgtSeq = mgtSeq;
    }

    @Override
    public void doWork(WSService ws)
    {
        try
        {
            CounselorCertificationResponseMessenger messenger = new CounselorCertificationResponseMessenger(
                    this.partnerSeq, this.mgtSeq);

            ws.serviceWork(messenger);
        }
        catch (Exception e)
        {
            // Any exception from building the messenger or from serviceWork is wrapped in a
            // WSException and recorded, so doWork never passes it to the caller.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
