package com.mellevan.withsea.more.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.protocol.billing.BillingCheckRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * ************************************************
 * <p/>
 * public class BillingMpsCheckMessenger
 * <p/>
 * 결제업데이트 데이터 서버로 데이터 보내주는 부분 담당 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class BillingMpsCheckMessenger implements WSSMessenger {

    BillingModel.PRODUCTDIVENUM productDiv;

    /**
     * <li>productDiv : productDiv 데이터 조건</li>
     */
    public BillingMpsCheckMessenger(BillingModel.PRODUCTDIVENUM productDiv) {
        // 함수 호출시 사용한 객체의 주소값 초기화 부분
        this.productDiv = productDiv;
    }


    /**
     * <li>실질적인 웹소켓통신 데이터 json 생성 부분
     * (서버srwi 정보 생성)
     * <li>해당 json은 messengerWorker에서 websocket로 통신사용
     */
    @Override
    public JSONObject work(WSSData wssd) {
        // Returns null if anything throws, including a null productDiv at the toString() call.
        JSONObject cbjson = null;
        try {
            /**
             * [서버 전송 데이터 작업부분]
             */

            final String accountseq = WSUtil
                    .getStatus(WSStatusTypeEnum.accountSeq);
            // 결제업데이트 데이터 서버로 데이터 보내주는 부분 객체 생성 data 변수에 json 생성 및 필요 데이터 담아줌
            cbjson = new JSONObject();
            BillingCheckRequestData md = new BillingCheckRequestData();
            md.header.accountSeq = accountseq;
            md.header.work = "billingCheckRequest";
            // The enum constant's name, through toString(), is what the server receives as
            // productDiv.
            md.body.productDiv = this.productDiv.toString();
            String result = new Gson().toJson(md);
            cbjson = new JSONObject(result);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
