/*
 * Handles a file-status notification for a WithPOP message. The JSON body gives msgSeq, fileNum
 * and status, and only status "01" triggers any work. In that case the file row's status is
 * updated, the physical file is deleted, its size fields are blanked, and a local broadcast tells
 * in-app listeners which file changed. All three steps read the fields that initMember fills, so
 * it must run first. Every failure leaves doProcess as a WSException.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSWithPOPFileStatusBroadcast {
    private String msgSeq;
    private String fileNum;
    private String status;

    private Context ctx;
    private JSONObject jobj;

    public WSSWithPOPFileStatusBroadcast(Context ctx, JSONObject jobj) {
        this.ctx = ctx;
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {

        try {

            initMember();

            // Any status other than "01" is ignored without error. A missing status throws inside
            // the try and comes out as a WSException.
            if(status.equals("01")) {

                // The status row is updated first, then the file and its sizes, and the broadcast
                // is sent only after both succeed. If either database step fails, listeners are
                // not told.
                updateFileStatus();
                updateFileSize();
                doBroadCast();
            }

        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void initMember() throws WSException {

        try {

            msgSeq = JSONUtil.getBodyValue(jobj,"msgSeq");
            fileNum = JSONUtil.getBodyValue(jobj,"fileNum");
            status = JSONUtil.getBodyValue(jobj,"status");

        } catch (Exception e) {

            // If reading fails partway, the values read so far go into the exception data and the
            // rest stay null, which shows how far parsing got.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgSeq",msgSeq);
            data.inputData("fileNum",fileNum);
            data.inputData("status",status);

            throw new WSException(e).setExceptionData(data);

        }

    }

    private void updateFileStatus() throws WSException {

        try {

            WithPOPFileModel wpfm = new WithPOPFileModel();

            wpfm.setROOMSEQ("0");
            wpfm.setMSGSEQ(msgSeq);
            wpfm.setFILENUM(fileNum);
            wpfm.setISSATELLITE("N");

            WithPOPFileModel.updateFileStatus(wpfm);

        } catch (Exception e) {

            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgSeq",msgSeq);
            data.inputData("fileNum",fileNum);
            data.inputData("status",status);

            throw new WSException(e).setExceptionData(data);

        }
    }

    private void updateFileSize() throws WSException {

        try {

            // The physical file is deleted before the four size columns are set to empty strings,
            // so the row no longer reports a size for a file that is gone.
            WithPOPFileModel.deletePhysicalFileByFileNum(msgSeq, fileNum);

            WithPOPFileModel wpfm = new WithPOPFileModel();
            wpfm.setROOMSEQ("0");
            wpfm.setMSGSEQ(msgSeq);
            wpfm.setFILENUM(fileNum);
            wpfm.setFILESIZE("");
            wpfm.setFILESIZETL("");
            wpfm.setFILESIZETM("");
            wpfm.setFILESIZETS("");

            WithPOPFileModel.updateFileSize(wpfm);

        } catch (Exception e) {

            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgSeq",msgSeq);
            data.inputData("fileNum",fileNum);

            throw new WSException(e).setExceptionData(data);

        }

    }

    private void doBroadCast() throws Exception {

        try {

            Intent itnt = new Intent("com.mellevan.WIHTPOP_FILE_STATUS_RESPONSE_INTENT");
            itnt.putExtra("msgSeq",msgSeq);
            itnt.putExtra("fileNum",fileNum);

            // LocalBroadcastManager delivers only inside this app's process, with msgSeq and
            // fileNum as extras.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

        } catch (Exception e) {
            throw new WSException(e);
        }

    }

}
