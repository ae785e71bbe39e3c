package com.mellevan.withsea.more.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * ************************************************
 * <p/>
 * public class BillingMpsCheckWorker
 * <p/>
 * 결제업데이트 서비스 작업 worker/messenger 클래스
 * (담당 서비스: WSService)
 * <li> 한개의 action은 한개의 Worker/Messenger 쌍으로 생성
 * <p/>
 * ****************************************************
 */
public class BillingMpsCheckWorker implements WSSWorker {
    BillingModel.PRODUCTDIVENUM productDiv;

    /**
     * <li>productDiv: productDiv 데이터 요청할때 넣어줄 데이터 </li>
     */
    public BillingMpsCheckWorker(BillingModel.PRODUCTDIVENUM productDiv) {
        this.productDiv = productDiv;
    }

    /**
     * <li> worker 기능 작성
     * <li>서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
     * <li>messenger는 모든 실질적인 작업(통신, 다운로드 등) 수행
     */
    @Override
    public void doWork(final WSService ws) {
        try {

            // Runs on a separate thread so the caller is not blocked while the service handles the
            // request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions here are only logged; the outer try only guards thread creation.
                    try {
                        // 결제업데이트 데이터 담당 messenger 클래스 선언
                        BillingMpsCheckMessenger messenger = new BillingMpsCheckMessenger(productDiv);
                        // 서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
                        ws.serviceWork(messenger);
                        // messenger messengerWorker로 반환되면서 결제업데이트 데이터 가져오는 작업 종료

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

}
