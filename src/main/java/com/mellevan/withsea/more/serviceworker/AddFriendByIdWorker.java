package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * ************************************************
 * <p/>
 * public class AddFriendByIdWorker
 * <p/>
 * 동료찾기 서비스 작업 worker/messenger 클래스
 * (담당 서비스: WSService)
 * <li> 한개의 action은 한개의 Worker/Messenger 쌍으로 생성
 * <p/>
 * ****************************************************
 */
public class AddFriendByIdWorker implements WSSWorker {
    private Context ctx;
    private String friendId;

    /**
     * <li>파라미터1 : applicaion context 전달</li>
     */
    public AddFriendByIdWorker(Context ctx, String friendId) {
        this.ctx = ctx;
        this.friendId = friendId;
    }


    /**
     * <li> worker 기능 작성
     * <li>서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
     * <li>messenger는 모든 실질적인 작업(통신, 다운로드 등) 수행
     */
    @Override
    public void doWork(final WSService ws) {
        try {

            // The request is sent from a new background thread; doWork does not wait for it or
            // report its outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Each run creates its own messenger and initialises it before handing it
                        // to the service.
                        AddFriendByIdMessenger messenger = new AddFriendByIdMessenger(ctx);
                        messenger.init(friendId);
                        ws.serviceWork(messenger);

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
