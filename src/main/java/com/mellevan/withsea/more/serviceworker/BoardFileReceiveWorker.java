package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * ************************************************
 * <p/>
 * public class BoardFileReceiveWorker
 * <p/>
 * 상선예보/해운항로/화물정보 데이터 파일 다운로드 worker/messenger 클래스
 * (담당 서비스: WSService)
 * <li> 한개의 action은 한개의 Worker/Messenger 쌍으로 생성
 * <p/>
 * ****************************************************
 */
public class BoardFileReceiveWorker implements WSSWorker {

    private String boardseq;
    private String filePath;
    private String fileKind;
    private Context ctx;
    /**
     * Monitor used to hand off between isIng() waiters and setIng() callers; it is null until
     * init(), so setIng before init throws.
     */
    private Object ingKey = null;

    private Long filesize;
    private Long databyte;
    private volatile boolean ing;
    private boolean ingSet;
    private String fileNum;

    /**
     * @param ctx : application context 전달
     **/
    public BoardFileReceiveWorker(Context ctx) {
        this.ctx = ctx;

    }

    public void init(String boardSeq, String filePath, String fileKind, String fileNum) {
        this.boardseq = boardSeq;
        this.filePath = filePath;
        this.fileKind = fileKind;
        this.fileNum = fileNum;
        // A new lock object per init, so each download gets its own monitor.
        this.ingKey = new Object();
        this.ing = true;
    }

    /**
     * <li> worker 기능 작성
     * <li>서비스 worker 기능과 messenger 클래스를 번갈아 접속하면서 원하는 작업 수행
     * <li>messenger는 모든 실질적인 작업(통신, 다운로드 등) 수행
     **/
    @Override
    public void doWork(WSService ws) {
        try {

            BoardFileReceiveMessenger messenger = new BoardFileReceiveMessenger(ctx);
            messenger.init(boardseq, filePath, fileKind, fileNum, BoardFileReceiveWorker.this);
            // Unlike the other workers, this runs on the caller's thread; any failure clears the
            // busy flag.
            ws.serviceWorkForFileReceive(messenger);

        } catch (Exception e) {
            setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * When a transfer is in progress this blocks until setIng() notifies, then returns the value
     * setIng() stored; an interrupt returns false.
     */
    public boolean isIng() {
        if (ing) {
            synchronized (ingKey) {
                if (ing) {
                    try {
                        // The flag is cleared before waiting so repeated calls do not wait twice if no new
                        // setIng(true) arrives.
                        ing = false;
                        ingSet = false;
                        while (!ingSet) {
                            ingKey.wait();
                        }
                    } catch (InterruptedException e) {
                        ing = false;
                    }
                }
            }
        }

        return ing;
    }

    public void setIng(boolean bool) {
        synchronized (ingKey) {
            // notify wakes only one waiter; the flag is assigned under the lock before notify.
            this.ing = bool;
            ingSet = true;
            ingKey.notify();
        }
    }

    public Long getFileSize() {
        return filesize;
    }

    public void setFileSize(Long size) {
        filesize = size;
    }

    public Long getDatabyte() {
        return databyte;
    }

    public void setDatabyte(Long data) {
        databyte = data;
    }
}
