/*
 * Builds the JSON message for the counselor certification response. work puts the fixed work name
 * and the account sequence, read from the shared status, into the header. It puts the two
 * sequences given at construction into the body, then gets the message from WSSMessgeMaker, shaped
 * by the header and response protocol classes. CounselorCertificationResponseWorker creates it and
 * passes it to the service.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclCounselorCertificationResponse;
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
 * CounselorCertificationResponseMessenger.java
 * </pre>
 * 작업내용 : 상담사 자격 인증 응답 메시지 만들기
 */
public class CounselorCertificationResponseMessenger implements WSSMessenger
{
    private String partnerSeq;
    private String mgtSeq;

    public CounselorCertificationResponseMessenger(String partnerSeq, String mgtSeq)
    {
        this.partnerSeq = partnerSeq;
        this.mgtSeq = mgtSeq;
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

            maker.setHeader("work", "counselorCertificationResponse");
            maker.setHeader("accountSeq", accountseq);

            maker.setBody("partnerSeq", this.partnerSeq);
            maker.setBody("mgtSeq", this.mgtSeq);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class,
                    WSPrtclCounselorCertificationResponse.class);
        }
        catch (Exception e)
        {
            // Logged, not thrown; any later failure returns the empty object built above.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
