/*
 * Starts a profile file download and exposes its progress. init stores the request and sets the
 * ing flag. doWork gives the service a ProfileFileReceiveMessenger wired to this worker, and that
 * messenger's callbacks push the file size, the received bytes and the ing flag back here. isIng
 * and setIng share the ingKey monitor, so a poller can block until the messenger reports.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class ProfileFileReceiveWorker implements WSSWorker {
    private String friendSeq;
    private String filePath;
    private String fileKind;
    private Long filesize;
    private Long databyte;

    private Context ctx;
    private boolean ing;
    private Object ingKey = null;

    public ProfileFileReceiveWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq, String filePath, String fileKind) {
        this.friendSeq = friendSeq;
        this.filePath = filePath;
        this.fileKind = fileKind;

        // ingKey exists only after init. setIng synchronizes on it and would throw on null, so
        // init must come before doWork.
        ingKey = new Object();
        ing = true;
    }

    /**
     * Runs on the caller's thread, unlike the workers that start their own thread. A failure
     * before the service takes the messenger clears ing, so isIng returns false.
     */
    @Override
    public void doWork(final WSService wss) {
        try {

            ProfileFileReceiveMessenger pfm = new ProfileFileReceiveMessenger(ctx);
            pfm.init(friendSeq, filePath, fileKind, this);
            wss.serviceWorkForFileReceive(pfm);


        } catch (Exception e) {
            setIng(false);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    // Clears the flag and waits up to 5 seconds for the messenger to report progress via setIng
    public boolean isIng() {
        // Example: with ing true, a chunk arriving 2 s into the wait calls setIng(true), and this
        // returns true. With no callback within 5 s it returns false. When ing is already false,
        // the wait is skipped.
        if (ing) {
            try {
                ing = false;
                synchronized (ingKey) {

                    ingKey.wait(5000);
                }
            } catch (InterruptedException e) {
                ing = false;
            }
        }
        return ing;
    }

    public void setIng(boolean ing) {
        synchronized (ingKey) {
            this.ing = ing;
            ingKey.notify();
        }
    }
    public Long getFileSize() {
        return filesize;
    }
    public void setFileSize(Long sz) {
        filesize = sz;
    }
    public Long getDatabyte() {
        return databyte;
    }
    public void setDatabyte(Long dbyte) {
        databyte = dbyte;
    }

}
