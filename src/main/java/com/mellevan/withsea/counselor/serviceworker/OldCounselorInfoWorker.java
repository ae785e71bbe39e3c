/*
 * Requests the earlier counselor's information: doWork hands a new OldCounselorInfoMessenger to
 * the given WSService's serviceWork, and wraps any exception in a WSException and records it
 * instead of throwing.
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
 * OldCounselorInfoWorker.java
 * </pre>
 * 작업내용 : 이전 상담사 정보 요청하기
 */
public class OldCounselorInfoWorker implements WSSWorker
{
    @Override
    public void doWork(WSService ws)
    {
        try
        {
            OldCounselorInfoMessenger messenger = new OldCounselorInfoMessenger();

            ws.serviceWork(messenger);
        }
        catch (Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
