/*
 * Downloads one board file from the server over a websocket into a local file and reports its
 * progress to a BoardFileReceiveWorker. init opens the target file, work builds the appFileReceive
 * request JSON, and the receive callbacks write chunks and update the worker's size and byte
 * count. Each terminal callback (onComplete, onError, onDisconnected, onNoFileDetected) calls
 * worker.setIng(false), which wakes a thread blocked in the worker's isIng, while onReady and each
 * received chunk call setIng(true).
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.board.BoardFileModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileReceive;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * ************************************************
 * <p/>
 * public class BoardFileReceiveMessenger
 * <p/>
 * 상선예보/해운항로/화물정보 파일 다운하는 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class BoardFileReceiveMessenger implements WSSFileReceiveMessenger {

    private File file;
    private FileOutputStream filestream;
    private Context ctx;

    /**
     * Running total of bytes written in this session. It starts at zero, is pushed to the worker
     * after every chunk, and is what getPrevFileSize reports.
     */
    private Long databyte = 0l;
    private String boardseq;
    private String fileKind;
    private String saveFilePath;
    private String fileNum;

    private BoardFileReceiveWorker worker;

    public BoardFileReceiveMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must run before work or any callback, because filestream is only opened here. If the file
     * cannot be created or opened, the path and board sequence are attached to the thrown
     * WSException.
     */
    public void init(String boardSeq, String saveFilePath, String fileKind, String fileNum, BoardFileReceiveWorker worker) throws WSException {
        this.boardseq = boardSeq;
        this.fileKind = fileKind;
        this.worker = worker;
        this.saveFilePath = saveFilePath;
        this.fileNum = fileNum;

        // The file is created if absent and then opened for overwrite, so any existing content
        // is replaced from offset zero; getPrevFileSize still starts from zero here.
        file = new File(saveFilePath);
        try {
            file.createNewFile();
            filestream = new FileOutputStream(file, false);
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("saveFilePath", saveFilePath);
            data.inputData("boardseq", boardSeq);
            throw new WSException(e).setExceptionData(data);
        }

    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject jobj = null;
        try {
            // A new request is built on every call. On failure the worker is marked idle and null
            // is returned instead of a message.
            InnerManager manager = new InnerManager(boardseq, fileKind, fileNum);
            jobj = manager.getJson();
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return jobj;
    }

    @Override
    public void onComplete() {
        BoardFileModel bfm = null;
        try {

            // The stream is nulled even when close fails, so a close error is only logged and does
            // not stop the worker from being released below.
            try {
                filestream.close();
            } catch (IOException e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            } finally {
                filestream = null;
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(bfm));
        } finally {
            // Runs on every path, so a waiter in the worker's isIng is woken whether or not the
            // stream closed cleanly.
            worker.setIng(false);
        }

    }

    @Override
    public void onReceive(byte[] content) {

        try {
            // The total is increased before the write, so a failed write still counts the chunk.
            // For example, chunks of 4096 and 1000 bytes give 5096.
            databyte += content.length;
            worker.setDatabyte(databyte);
            // Each chunk re-signals the worker as active, which releases a thread waiting in isIng
            // with true.
            worker.setIng(true);
            filestream.write(content);
            filestream.flush();
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    @Override
    public void onReady(Long filesize) {
        try {
            // Only the expected total size is recorded here, and nothing is written to the file.
            worker.setFileSize(filesize);
            worker.setIng(true);
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    @Override
    public void onError() {
        try {
            // The stream is closed before the partial file is deleted.
            filestream.close();
            file.delete();
            worker.setIng(false);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    @Override
    public void onDisconnected() {
        try {
            worker.setIng(false);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onNoFileDetected() {
        worker.setIng(false);
    }

    @Override
    public long getPrevFileSize() {
        // Because init truncates the file, this is the byte count of the current download only,
        // not of any earlier attempt.
        return databyte;
    }

    /**
     * Assembles the request in its constructor: it creates the maker, then sets the header fields,
     * then the body fields. getJson then renders the final message.
     */
    private class InnerManager {

        private String boardseq;
        private String fileKind;
        private JSONObject fileJson;
        private WSSMessgeMaker maker;
        private String accountseq;
        private String fileNum;

        public InnerManager(String boardseq, String fileKind, String fileNum) throws WSException {
            this.boardseq = boardseq;
            this.fileKind = fileKind;
            this.fileNum = fileNum;
            // The account sequence is read from global status when the request is built, not when
            // the messenger is initialized.
            this.accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            try {
                initProcess();
            } catch (Exception e) {
                throw new WSException(e);
            }
        }

        private void initProcess() throws WSException {
            try {
                setJsonInit();
                setJsonHeader();
                setJsonBody();
            } catch (Exception e) {
                throw new WSException(e);
            }

        }

        private void setJsonInit() throws WSException {
            try {
                fileJson = new JSONObject();
                maker = new WSSMessgeMaker();
            } catch (Exception e) {
                throw new WSException(e);
            }

        }

        private void setJsonHeader() throws WSException {
            try {
                maker.setHeader("work", "appFileReceive");
                maker.setHeader("accountSeq", accountseq);
            } catch (Exception e) {
                throw new WSException(e);
            }
        }

        private void setJsonBody() throws WSException {
            try {
                maker.setBody("fileKind", fileKind);
                maker.setBody("boardSeq", boardseq);
                maker.setBody("fileNum", fileNum);
            } catch (Exception e) {
                throw new WSException(e);
            }
        }

        public JSONObject getJson() throws WSException {
            try {
                // Combines the collected header and body entries into one message, using the
                // protocol header and file-receive message classes.
                fileJson = maker.getMESSAGE(WSPrtclHeader.class,
                        WSPrtclMessageFileReceive.class);
                return fileJson;
            } catch (Exception e) {
                throw new WSException(e);
            }
        }
    }
}
