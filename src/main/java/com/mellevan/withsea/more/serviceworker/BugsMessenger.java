/*
 * Sends one stored bug report to the server as a "bugReport" request. BugsWorker fetches a report
 * not yet sent through BugsModel.getBugNotSend, creates this messenger, calls init with it, and
 * passes it to WSService.serviceWork. That call invokes work, which copies every report field into
 * the message body.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.bugs.BugsModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.bugs.WSPrtclBugReport;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * ************************************************
 * <p/>
 * public class BugsMessenger
 * <p/>
 * 버그 담당 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class BugsMessenger implements WSSMessenger {

    private Context ctx;
    private BugsModel bm;

    public BugsMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * <li>post 데이터 init
     * param BugsModel : 버그입력데이터 클래스</li>
     **/
    public void init(BugsModel bmModel) {

        // Required before work; without it bm is null, the resulting exception is recorded, and
        // work returns the empty object.
        bm = bmModel;

    }

    /**
     * <li>실질적인 웹소켓통신 데이터 json 생성 부분
     * <li>해당 json은 messengerWorker에서 websocket로 통신사용
     **/
    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {

            final String accountseq = WSUtil
                    .getStatus(WSStatusTypeEnum.accountSeq);

            // If anything below throws, this empty object is returned, not null.
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "bugReport");
            maker.setHeader("accountSeq", accountseq);
            // The header uses the current account from status, while the body keeps the account
            // stored with the report, so the two can differ.
            maker.setBody("accountSeq", bm.getACCOUNTSEQ());
            maker.setBody("bugDate", bm.getBUGDATE());
            maker.setBody("deviceId", bm.getDEVICEID());
            maker.setBody("exceptionName", bm.getEXCEPTIONNAME());
            maker.setBody("rData", bm.getRDATA());
            maker.setBody("seq", bm.getSEQ());
            maker.setBody("stackTrace", bm.getSTACKTRACE());
            // Rendered through the header and bug report protocol classes that define the message
            // layout.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclBugReport.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
