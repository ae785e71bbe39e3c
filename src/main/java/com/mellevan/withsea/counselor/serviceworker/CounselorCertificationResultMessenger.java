/*
 * Builds the JSON message for the counselor certification result. work puts the fixed work name
 * and the account sequence, read from the shared status, into the header. It puts the two
 * sequences and the result given at construction into the body, then gets the message from
 * WSSMessgeMaker, shaped by the header and result protocol classes.
 * CounselorCertificationResultWorker creates it with its own three values.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclCounselorCertificationResult;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * <pre>
 * com.mellevan.withsea.counselor.serviceworker
 *
 * CounselorCertificationResultMessenger.java
 * </pre>
 * 작업내용 : 상담사 자격 인증 결과 메시지 만들기
 */
public class CounselorCertificationResultMessenger implements WSSMessenger
{
    private String partnerSeq;
    private String mgtSeq;
    private String result;

    public CounselorCertificationResultMessenger(String partnerSeq, String mgtSeq, String result)
    {
        this.partnerSeq = partnerSeq;
        this.mgtSeq = mgtSeq;
        this.result = result;
    }

    @Override
    public JSONObject work(WSSData wssd)
    {
        JSONObject cbjson = null;

        try
        {
            // Read before any object exists, so a failure here leaves cbjson null.
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();

            maker.setHeader("work", "counselorCertificationResult");
            maker.setHeader("accountSeq", accountseq);

            maker.setBody("partnerSeq", this.partnerSeq);
            maker.setBody("mgtSeq", this.mgtSeq);
            maker.setBody("result", this.result);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class,
                    WSPrtclCounselorCertificationResult.class);
        }
        catch (Exception e)
        {
            // Logged, not thrown; any later failure returns the empty object built above.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
