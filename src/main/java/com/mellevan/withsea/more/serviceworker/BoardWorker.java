package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * ************************************************
 * <p/>
 * public class BoardWorker
 * <p/>
 * 상선예보/해운항로/공지사항 데이터 서버로 보내고 받고하는부분 worker/messenger 클래스
 * (담당 서비스: WSService)
 * <p/>
 * ****************************************************
 */
public class BoardWorker implements WSSWorker {

    //ui에서 데이터 받아서 넣어주는 부분 공통 변수 선언
    private String boardType;
    private String dataType;
    private String pageNum;
    private String boardNum;

    private Context ctx;

    public BoardWorker(Context ctx, String boardType, String dataType, String pageNum, String boardNum) {
        this.ctx = ctx;
        this.boardType = boardType;
        this.dataType = dataType;
        this.pageNum = pageNum;
        this.boardNum = boardNum;
    }

    /**
     * <li> worker 기능 작성
     * <li>서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
     * <li>messenger는 모든 실질적인 작업(통신, 다운로드 등) 수행
     **/
    @Override
    public void doWork(final WSService ws) {
        try {

            // The request is made on its own thread so doWork does not block the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Board parameters set at construction are copied into a new messenger
                        // each run.
                        BoardMessenger messenger = new BoardMessenger(ctx);
                        messenger.init(boardType, dataType, pageNum, boardNum);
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
