package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.bugs.BugsModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * ************************************************
 * <p/>
 * public class BugsWorker
 * <p/>
 * 버그 수신처리 담당 worker/messenger 클래스
 * (담당 서비스: WSService)
 * <li> 한개의 action은 한개의 Worker/Messenger 쌍으로 생성
 * <p/>
 * ****************************************************
 */
public class BugsWorker implements WSSWorker {

    private Context ctx;


    /**
     * <li>파라미터1 : applicaion context 전달</li>
     */
    public BugsWorker(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * <li> worker 기능 작성
     * <li>서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
     * <li>messenger는 모든 실질적인 작업(통신, 다운로드 등) 수행
     */
    @Override
    public void doWork(final WSService ws) {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only one unsent bug record is taken per run; if there is none, nothing
                        // is sent.
                        BugsModel bm = BugsModel.getBugNotSend();
                        if (bm != null) {
                            // The messenger is created only when a record exists, so an empty
                            // queue makes no server call.
                            BugsMessenger messenger = new BugsMessenger(ctx);
                            messenger.init(bm);
                            ws.serviceWork(messenger);
                        }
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
