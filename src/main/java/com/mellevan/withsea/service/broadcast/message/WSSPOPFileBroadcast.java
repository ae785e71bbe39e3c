/*
 * Handles the files attached to a WithPop message, whose names and kinds arrive as "|"-separated
 * lists matched by position. insertFile records one WithPOPFileModel row per name, each with a
 * freshly generated internal path and an empty send status. It does not write any file content.
 * requestFile starts a background thread that opens one receive transfer per file into its own
 * freshly generated path. Each transfer is given the room, message, sender, kind and 1-based file
 * number as parameters.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;

import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class WSSPOPFileBroadcast {

    public void insertFile(final Context ctx, final String fileName, final String fileKind, String msgSeq, final String roomSeq) throws WSException {
        try {

            // StringUtils.split drops empty tokens, so "a.jpg||b.jpg" gives two names. A null
            // input gives null, and the failure on its length is rethrown below with the inputs.
            String[] fileNames = StringUtils.split(fileName, "|");
            String[] fileKinds = StringUtils.split(fileKind, "|");

            for(int idx = 0; idx < fileNames.length; idx++){

                String inFileName = fileNames[idx];
                // Kinds are read by the name's position. Fewer kinds than names throws, and that
                // is rethrown as a WSException.
                String inFileKind = fileKinds[idx];
                String idxstr = ""+(idx+1);

                final int rannum = (new Random()).nextInt(10000);
                final SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
                String dateText = filedateformat.format(new Date());

                // The bracketed 1-based index, a random number from 0 to 9999 and a millisecond
                // timestamp form the name. Example: the second file with random 4821 becomes
                // "[2]4821" followed by the 17-digit timestamp, inside the internal withpop
                // directory.
                String newFilePath = FileHelper.getInternalFilePath("/withpop") + "/[" + idxstr + "]" + rannum + dateText;

                WithPOPFileModel wpfm = new WithPOPFileModel();

                wpfm.setFILEKIND(inFileKind);
                wpfm.setFILENAME(inFileName);
                wpfm.setMSGSEQ(msgSeq);
                wpfm.setROOMSEQ(roomSeq);
                // FILENUM uses the same 1-based numbering as the path index.
                wpfm.setFILENUM(""+(idx+1));
                wpfm.setFILEPATH(newFilePath);
                wpfm.setFILESENDSTATUS("");

                WithPOPFileModel.insertDatabase(wpfm);


            }

        } catch (Exception e) {
            // The four inputs are attached to the exception so the failing lists can be inspected.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("fileName", fileName);
            data.inputData("fileKind", fileKind);
            data.inputData("msgSeq", msgSeq);
            data.inputData("roomSeq", roomSeq);
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Returns as soon as the thread starts. Errors during the transfers are saved through WSUtil
     * and never reach the caller.
     */
    public void requestFile(final Context ctx, final String fileName, final String fileKind, final String roomSeq, String sendRoomSeq, final String sendMsgSeq, final String senderSeq, final String msgSeq, WSService service) throws WSException {
        try {

            final String[] fileNames = StringUtils.split(fileName, "|");
            final String[] fileKinds = StringUtils.split(fileKind, "|");

            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        for(int idx = 0; idx < fileNames.length; idx++){

                            String idxstr = ""+(idx+1);
                            String fileKindStr = fileKinds[idx];

                            final int rannum = (new Random()).nextInt(10000);
                            // This pattern uses a 12-hour clock and no milliseconds, so these
                            // paths follow a different format from insertFile's and do not
                            // reproduce its stored FILEPATH.
                            final SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.KOREA);
                            String dateText = filedateformat.format(new Date());

                            String newFilePath = FileHelper.getInternalFilePath("/withpop") + "/[" + idxstr + "]" + rannum + dateText;

                            // Each file gets its own receive transfer into the new path, typed as
                            // TSMALL and as a POP receive.
                            WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(new File(newFilePath), WSFileTransfer.FileTransferType.RECEIVE);
                            wsFileTransfer.setWithSeaFileType(WithSeaFileType.TSMALL);
                    /* 파일전송타입 : 피쓰 */
                            wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.POP);
                    /* 작업 타입 */
                            wsFileTransfer.addParam("workType", "appFileReceive");
                            wsFileTransfer.addParam("roomSeq", roomSeq);
                            wsFileTransfer.addParam("msgSeq", msgSeq);
                            wsFileTransfer.addParam("senderSeq", senderSeq);
                            wsFileTransfer.addParam("fileKind", fileKindStr);
                            wsFileTransfer.addParam("fileNum", ""+idxstr);

                            // Transfers start one after another on this thread. An exception from
                            // one stops the remaining files.
                            wsFileTransfer.startTransfer();

                        }

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    } catch(Throwable ee){
                        String x = ee.toString();
                        WSExceptionDefaultData data = new WSExceptionDefaultData();
                        data.inputData("Throwable", x);
                        WSUtil.saveExceptionInfo(new WSException().setExceptionData(data));
                    }
                }
            });
            th.start();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
