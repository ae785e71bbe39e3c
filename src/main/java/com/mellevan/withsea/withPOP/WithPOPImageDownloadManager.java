package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferChecker;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileStatusRequestWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
@description 이미지 다운로드 매니저
            WithPOPLazyView 에서 받은 다운로드 리퀘스트 를 스타트 시킨다.
*/

public class WithPOPImageDownloadManager {

    private static WithPOPImageDownloadManager instance = null;
    private WSSConnection mConnection;

    /*
        @description 재귀함수의 시작의 포인트
    */    
    private boolean workFlag = false;
    
    /*
        @description 메세지 시퀀스를 담는 리스트
    */
    public List<String> requestPicMsgSeq;
    
    /*
        @description 다운로드 해야할 사진들의 정보를 담아 놓는 업무리스트
    */
    private ArrayList<String> workList;
    
    /*
        @description 다운로드 해야할 사진들의 정보를 담아 놓는 업무맵
                     <file_path, {msgseq, filenum, listener, ftype}>
    */
    private ConcurrentHashMap<String, HashMap<String, Object>> workMap;

    /**
     * WithPOPImageDownloadManager의 기본 생성자
     */
    private WithPOPImageDownloadManager() throws WSException {
        try {
            requestPicMsgSeq = new ArrayList<String>();
            workList = new ArrayList<String>();
            workMap = new ConcurrentHashMap<String, HashMap<String, Object>>();

            // The handler binds to the looper of the thread that first calls getInstance, so
            // downloadDone listeners run on that thread rather than the worker thread.
            handler = new CallbackHandler(this);

            // The wrapper returned here is discarded; workList is guarded by this manager's lock
            // instead, and the map is a concurrent type.
            Collections.synchronizedList(workList);

            serviceConnect();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    //다운로드 완료 핸들러
    private Handler handler;

    private void serviceConnect() throws WSException {
        try {
            //서비스 커넥트를 하고
            if (mConnection == null) {
                mConnection = new WSSConnection();
                Intent bindIntent = new Intent(WithSeaApp.getContext(), WSService.class);
                WithSeaApp.getContext().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * WithPOPImageDownloadManager의 인스턴스를 가져온다.
     * @return WithPOPImageDownloadManager 객체
     */
    public static WithPOPImageDownloadManager getInstance() throws WSException {
        try {
            // Creation is not synchronized; two threads calling this at once can each build an
            // instance.
            if(instance == null) {
                instance = new WithPOPImageDownloadManager();
            }

            instance.serviceConnect();

            return instance;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 해당 경로에 대한 파일이 작업중인 여부를 리턴한다.
     * @param filepath - 체크필요한 파일의 경로
     * @return boolean 작업중이면 true, 작업중이지 않으면 false
     */
    public synchronized boolean isWorked(String filepath) throws WSException {
        try {
            return workList.contains(filepath);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 다운로드를 받아야할 사진들의 정보를 업무맵 및 업무리스트에 넣어준다.
     * @param msgseq 메세지 시퀀스
     * @param filenum 파일기본키값
     * @param filepath 파일경로
     * @param listener 리스너
     * @param ftype 파일 type
     */
    public synchronized void inputWork(String msgseq, String filenum, String filepath, WithPOPImageDownloadListener listener, WithSeaFileType ftype) throws WSException{
        try {
            Log.d("LAZY_VIEW_INPUT", "msgseq : '" + msgseq +"', filenum:'"+ filenum + "'" );
            HashMap<String, Object> work = new HashMap<String, Object>();
            work.put("msgseq", msgseq);
            work.put("filenum", filenum);
            work.put("listener", listener);
            work.put("ftype", ftype);

            workMap.put(filepath, work);
            workList.add(filepath);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 작업을 시작한다.
     */
    public synchronized void startWork() throws WSException{
        try {
            // workFlag is checked and set under this manager's lock, so only one worker thread
            // runs at a time.
            if(!workFlag) {
                workFlag = true;

                // Downloads run one at a time on this thread, oldest path first, until workList is
                // empty.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startWorkRepeat();
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                }).start();

            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 재귀 호출 통해서 업무리스트에서 path 를 받아서 맵에서 꺼내서 서버에 요청한다.
     */
    private void startWorkRepeat() throws WSException {
        String filePath=null;
        try{
            while (true) {
            // Clearing the flag here lets the next startWork call launch a fresh worker thread.
            filePath = nextWork();
            if(filePath == null) {
                break;
            } else {

                // Duplicate paths share one map entry, so a later inputWork for the same path
                // replaces the earlier listener and ftype.
                HashMap<String, Object> fileInfo = workMap.get(filePath);
                // A path queued again after its done message was posted has no entry left; that
                // message served its latest listener already.
                if(fileInfo == null) {
                    removeWork(filePath);
                    continue;
                }

                String msgseq = (String) fileInfo.get("msgseq");
                String filenum = (String) fileInfo.get("filenum");
                WithSeaFileType ftype = (WithSeaFileType) fileInfo.get("ftype");

                //업무시작
                WithPOPModel wpm = WithPOPModel.getModelByMsgSeq(msgseq);
                WithPOPFileModel cacheWpfm = WithPOPFileModelCache.getInstance().getOneItem(wpm.getMSGSEQ(), filenum);
                if(cacheWpfm == null) {
                    Log.e( "LAZY_VIEW_DOWN_CACHE_N", wpm.getMSGSEQ() +"/"+filenum);
                }

                // The cache lookup is tried first; the stored model is read by room, message and
                // file number only on a cache miss.
                WithPOPFileModel wpfm = (cacheWpfm == null) ? WithPOPFileModel.getModelByKey(wpm.getROOMSEQ(), wpm.getMSGSEQ(), filenum) : cacheWpfm;

                // Stays empty when the file kind is neither WFPC nor WFPG, or when ftype is not
                // one of the three thumbnail sizes.
                String fileKind = "";

                if(wpfm.getFILEKIND().equals("WFPC")) {
                    switch (ftype) {
                        case TLARGE:
                            fileKind = "WFPC_TL";
                            break;
                        case TMIDDLE:
                            fileKind = "WFPC_TM";
                            break;
                        case TSMALL:
                            fileKind = "WFPC_TS";
                            break;
                    }
                }

                if(wpfm.getFILEKIND().equals("WFPG")) {
                    switch (ftype) {
                        case TLARGE:
                            fileKind = "WFPG_TL";
                            break;
                        case TMIDDLE:
                            fileKind = "WFPG_TM";
                            break;
                        case TSMALL:
                            fileKind = "WFPG_TS";
                            break;
                    }
                }

                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setWithSeaFileType(ftype);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.POP);

                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("roomSeq", wpm.getROOMSEQ());
                wsFileTransfer.addParam("msgSeq", wpm.getMSGSEQ());
                wsFileTransfer.addParam("senderSeq", wpm.getSENDERSEQ());
                wsFileTransfer.addParam("fileKind", fileKind);
                wsFileTransfer.addParam("fileNum", wpfm.getFILENUM());

                Log.e( "wpfmObj in download", wpfm.toString());

                String result = wsFileTransfer.startTransfer();

                // Only the exact string "ok" counts as success; any other result drops the path
                // without notifying the listener.
                if(result.equals("ok")) {
                    // The size read back makes the view take the file as there from now on.
                    WithPOPFileModel.setFileSizeToModel(ftype, wpfm, new File(filePath).length());
                    setFileSizeUpdate(ftype, wpfm);
                    //워크리스트에서 없애주고
                    removeWork(filePath);

                    //핸들러에게 메세지를 보낸다.
                    Bundle data = new Bundle();
                    data.putString("filePath", filePath);
                    Message msg = new Message();
                    msg.setData(data);
                    handler.sendMessage(msg);

                } else {
                    Log.e("LAZY_VIEW_DOWNLOAD_STR", result);
                    removeWork(filePath);
                    // On failure the workMap entry is left in place, so a retry for the same path
                    // reuses it through inputWork.
                    WSFileTransferChecker.remove(filePath);
                }

                // The loop then takes the next queued path.
            }
            }

        } catch (Exception e) {
            Log.e("LAZY_VIEW_DOWNLOAD_e", filePath);
            // Any exception stops the worker; files still queued wait until the next startWork
            // call.
            workFlag = false;
            removeWork(filePath);
            WSFileTransferChecker.remove(filePath);
            throw new WSException(e);
        }
    }

    /**
     * Returns the oldest queued path, or clears workFlag and returns null when the queue is empty.
     */
    private synchronized String nextWork() {
        if(workList.size() == 0) {
            workFlag = false;
            return null;
        }
        return workList.get(0);
    }

    private synchronized void removeWork(String filePath) {
        workList.remove(filePath);
    }

    /**
     * 파일 크기 정보를 갱신한다.
     * @param ftype enum값
     * @param wpfm model객체
     */
    private void setFileSizeUpdate(WithSeaFileType ftype, WithPOPFileModel wpfm) throws WSException {
        try {
            WithPOPFileModel.updateFileSize(wpfm, ftype);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void startFileStatusWork(String msgSeq, String fileNum) throws WSException {
        try {
            WithPOPFileStatusRequestWorker withPOPFileStatusRequestWorker = new WithPOPFileStatusRequestWorker(WithSeaApp.getContext());
            withPOPFileStatusRequestWorker.init(msgSeq, fileNum);
            mConnection.work(withPOPFileStatusRequestWorker);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Holds the manager weakly so a queued message does not keep it reachable.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<WithPOPImageDownloadManager> withPOPImageDownloadManagerRef;

        /**
         * CallbackHandler 의 기본 생성자
         * @param withPOPImageDownloadManager WithPOPImageDwonloadManager 객체
         */
        public CallbackHandler(WithPOPImageDownloadManager withPOPImageDownloadManager) {
            withPOPImageDownloadManagerRef = new WeakReference<WithPOPImageDownloadManager>(withPOPImageDownloadManager);
        }

        /**
         * 메세지 핸들러
         * param msg 메세지 객체
         */
        @Override
        public void handleMessage(Message msg) {
            WithPOPImageDownloadManager withPOPImageDownloadManager = withPOPImageDownloadManagerRef.get();
            if (withPOPImageDownloadManager != null) {
                //메세지 핸들러 관여한다.
                withPOPImageDownloadManager.handleMessage(msg);
            }
        }
    }

    /**
     * 메세지 핸들러
     * param msg 메세지 객체
     */
    private void handleMessage(Message msg) {
        try {

            String filePath = msg.getData().getString("filePath");

            //리스너를 꺼내서 다운로드 완료 처리를 한다.
            ((WithPOPImageDownloadListener) workMap.get(filePath).get("listener")).downloadDone(filePath);

            // Removing after notifying means a path finished twice in a row finds no entry the
            // second time.
            workMap.remove(filePath);

        } catch (Exception e) {
           WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
