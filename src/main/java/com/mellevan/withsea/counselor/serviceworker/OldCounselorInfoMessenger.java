/*
 * Builds the JSON message requesting the earlier counselor's information. work sets only header
 * fields, the fixed work name and the account sequence read from the shared status, and adds no
 * body values. It then gets the message from WSSMessgeMaker, shaped by the header and
 * old-counselor protocol classes, and takes no construction values.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclOldCounselorInfo;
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
 * OldCounselorInfoMessenger.java
 * </pre>
 * 작업내용 : 이전 상담사 정보 요청 메시지 만들기
 */
public class OldCounselorInfoMessenger implements WSSMessenger
{
    @Override
    public JSONObject work(WSSData wssd)
    {
        JSONObject cbjson = null;

        try
        {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();

            maker.setHeader("work", "oldCounselorInfo");
            maker.setHeader("accountSeq", accountseq);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclOldCounselorInfo.class);
        }
        catch (Exception e)
        {
            // Logged, not thrown; if reading the status fails the result is null, while a later
            // failure returns the empty object.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
