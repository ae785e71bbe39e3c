/*
 * Receives a friend's profile file over the service's file-transfer channel. Each incoming chunk
 * is written to a local file, and the byte count and an in-progress flag are reported to a
 * ProfileFileReceiveWorker. init must run before the other methods, because it opens the output
 * stream and stores the worker that the callbacks use. work builds the JSON request for the file;
 * then onReady records the total size, onReceive appends chunks, and onComplete closes the stream.
 * onError, onNoFileDetected and onDisconnected close the stream and delete the partial file, and
 * the callbacks save caught failures through WSUtil instead of throwing.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileReceive;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ProfileFileReceiveMessenger implements WSSFileReceiveMessenger {
    private FileOutputStream filestream;
    private File file;
    /**
     * Running total of bytes written by this instance, starting at zero and returned by
     * getPrevFileSize; for example, chunks of 4096 and 1000 bytes leave it at 5096.
     */
    private Long databyte = 0L;
    private ProfileFileReceiveWorker worker;

    private Context ctx;
    private String friendSeq;
    private String fileKind;

    public ProfileFileReceiveMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Creates the file if it is absent and opens it with append set to false, so any earlier
     * content at that path is truncated; on failure the path and friend sequence are attached to
     * the thrown WSException.
     */
    public void init(String friendSeq, String saveFilePath, String fileKind, ProfileFileReceiveWorker worker) throws WSException {
        this.friendSeq = friendSeq;
        this.fileKind = fileKind;
        this.worker = worker;

        file = new File(saveFilePath);
        try {
            file.createNewFile();
            filestream = new FileOutputStream(file, false);

        } catch(Exception e) {
            WSExceptionDefaultData wed = new WSExceptionDefaultData();
            wed.inputData("saveFilePath",saveFilePath);
            wed.inputData("friendSeq",friendSeq);
            throw new WSException(e).setExceptionData(wed);
        }
    }
    @Override
    public long getPrevFileSize() {
        return databyte;
    }
    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            InnerManager im = new InnerManager(friendSeq, fileKind);
            cbjson = im.getJson();
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

    @Override
    public void onReceive(byte[] byteArray) {
        try {
            // The count is raised and pushed to the worker before the write, so if the write
            // throws, the worker already includes the bytes of that chunk.
            databyte = databyte + byteArray.length;
            worker.setDatabyte(databyte);
            worker.setIng(true);
            filestream.write(byteArray);
            // Flushing after every chunk puts each received chunk into the stream's destination
            // before the next one arrives.
            filestream.flush();
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    @Override
    public void onError() {
        try {
            worker.setIng(false);
            filestream.close();
            // The stream field is left non-null here, unlike the other cleanup paths.
            file.delete();
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    @Override
    public void onReady(Long filesize) {
        try {
            worker.setFileSize(filesize);
            worker.setIng(true);
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onNoFileDetected() {
        worker.setIng(false);
        try {
            // The null check skips closing and deleting when the stream was already cleared, for
            // example after onComplete, so a finished file is kept.
            if (filestream != null) {
                filestream.close();
                filestream = null;
                file.delete();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    @Override
    public void onComplete() {
        FriendModel fm = null;
        try {
            try {
                filestream.close();
            } catch (IOException e) {
                WSUtil.saveExceptionInfo(new WSException((e)));
            } finally {
                // Clearing the field in finally happens even if close fails, so later
                // onNoFileDetected or onDisconnected calls leave the finished file alone.
                filestream = null;
            }
        } catch (Exception e) {
            // fm is still null at this point, so no model data is attached.
            WSUtil.saveExceptionInfo(new WSException((e)).setExceptionData(fm));
        } finally {
            worker.setIng(false);
        }
    }
    @Override
    public void onDisconnected() {
        try {
            worker.setIng(false);
            if (filestream != null) {
                filestream.close();
                filestream = null;
                file.delete();
            }
        } catch (Exception e) {
            worker.setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }


    }


    /**
     * Builds the appFileReceive request whose header carries the account sequence field and whose
     * body carries the file kind and friend sequence.
     */
    private class InnerManager {
        private String accountseq;
        private String fileKind;
        private String friendSeq;
        private JSONObject fileJson;
        private WSSMessgeMaker maker;

        public InnerManager(String seqfriend, String kind) throws WSException {
            fileKind = kind;
            friendSeq = seqfriend;
            try {
                // setJsonInit must run first because the header and body steps write into the
                // maker it creates.
                initProcess();
            } catch(Exception e) {
                throw new WSException(e);
            }
        }
        private void initProcess() throws WSException {
            try {
                setJsonInit();
                setJsonHeader();
                setJsonBody();
            }catch (Exception e) {
                throw new WSException(e);
            }
        }
        private void setJsonInit() throws WSException {
            try {
                fileJson = new JSONObject();
                maker = new WSSMessgeMaker();
            } catch(Exception e) {
                throw new WSException(e);
            }
        }
        private void setJsonHeader() throws WSException {
            try {
                maker.setHeader("work", "appFileReceive");
                maker.setHeader("accountSeq", accountseq);
            } catch(Exception e) {
                throw new WSException(e);
            }
        }
        private void setJsonBody() throws WSException {
            try {
                maker.setBody("fileKind", fileKind);
                maker.setBody("friendSeq", friendSeq);
            } catch(Exception e) {
                throw new WSException(e);
            }
        }
        public JSONObject getJson() throws WSException {
            try {
                // Replaces the empty JSONObject made in setJsonInit with the message the maker
                // assembles from the stored header and body.
                fileJson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclMessageFileReceive.class);
            } catch(Exception e) {
                throw new WSException(e);
            }
            return fileJson;
        }
    }
}
