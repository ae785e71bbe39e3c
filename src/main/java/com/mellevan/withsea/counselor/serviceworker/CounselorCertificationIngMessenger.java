/*
 * Builds the "counselorCertificationConfirm" message from a CounselorModel, with the work name and
 * account seq in the header and the model's mgtSeq and partnerSeq in the body. Unlike the call
 * messengers, cbjson is not preset to an empty object, so any failure returns null. The exception
 * is logged as is, without wrapping.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.partner.WSPrtclCounselorCertificationConfirm;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class CounselorCertificationIngMessenger implements WSSMessenger {
    private CounselorModel cm;

    public CounselorCertificationIngMessenger(CounselorModel cm) {
        this.cm = cm;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "counselorCertificationConfirm");
            maker.setHeader("accountSeq", accountseq);

            // cm must be non-null. The worker creates this messenger only after checking that.
            maker.setBody("mgtSeq", cm.getMGTSEQ());
            maker.setBody("partnerSeq", cm.getPARTNERSEQ());

            // JSONObject을 만듬.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclCounselorCertificationConfirm.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }

        return cbjson;
    }
}
