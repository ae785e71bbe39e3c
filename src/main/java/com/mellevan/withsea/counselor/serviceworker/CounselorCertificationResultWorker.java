/*
 * Sends the counselor certification result: doWork wraps the two sequences and the result given at
 * construction in a CounselorCertificationResultMessenger and passes it to the given WSService's
 * serviceWork.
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
 * CounselorCertificationResultWorker.java
 * </pre>
 * 작업내용 : 상담사 자격 인증 결과 보내기
 */
public class CounselorCertificationResultWorker implements WSSWorker
{
    private String partnerSeq;
    private String mgtSeq;
    private String result;

    public CounselorCertificationResultWorker(String partnerSeq, String mgtSeq, String result)
    {
        this.partnerSeq = partnerSeq;
        this.mgtSeq = mgtSeq;
        this.result = result;
    }

    @Override
    public void doWork(WSService ws)
    {
        try
        {
            CounselorCertificationResultMessenger messenger = new CounselorCertificationResultMessenger(
                    this.partnerSeq, this.mgtSeq, this.result);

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
