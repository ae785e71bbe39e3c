/*
 * Handles a file-info response for a WithPOP message. doProcess copies the response body into
 * fields, finds the room through the stored message and then calls renewalCache. renewalCache
 * makes sure file rows exist for the message, inserting them if none are stored. It then sets each
 * listed file's satellite flag and caches the message's file list under msgSeq. Inside the app, a
 * broadcast follows only when the response lists at least one file number and has a non-empty file
 * name.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.WithPOPFileInfoResponseData;
import com.mellevan.withsea.withPOP.WithPOPFileModelCache;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WSSWithPOPFileInfoBroadcast {

    private String msgSeq;
    private String fileName;
    private String fileKind;
    private String fileStatus;
    private String fileNum;
    private String roomSeq;
    private WithPOPFileInfoResponseData md;
    private Context ctx;

    public WSSWithPOPFileInfoBroadcast(Context ctx, WithPOPFileInfoResponseData md) {
        this.ctx = ctx;
        this.md = md;
    }

    public void doProcess() throws WSException {
        try {
            this.initMember();
            this.renewalCache();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void initMember() throws WSException {
        try {
            this.msgSeq = md.body.msgSeq;
            this.fileName = md.body.fileName;
            this.fileKind = md.body.fileKind;
            this.fileStatus = md.body.status;
            this.fileNum = md.body.fileNum;
            // Any failure here, the room lookup included, is rethrown with the fields assigned so
            // far. Fields not yet reached are null in that data.
            this.roomSeq = WithPOPModel.getModelByMsgSeq(msgSeq).getROOMSEQ();
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("fileName", this.fileName);
            data.inputData("fileKind", this.fileKind);
            data.inputData("msgSeq", this.msgSeq);
            data.inputData("roomSeq", this.roomSeq);
            throw new WSException(e).setExceptionData(data);
        }
    }

    // 파일 정보 수신 브로드캐스트.
    private void doBroadCast() throws Exception {
        try {
            // Without a file name nothing is broadcast, even though the file flags were already
            // updated.
            if (this.fileName != null && !this.fileName.isEmpty()) {
                Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
                itnt.putExtra("mainDataType", "message");
                LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);

                // The main screen gets a generic message refresh, and file-info listeners get the
                // msgSeq so they can reload that message's files.
                itnt = new Intent("com.mellevan.WIHTPOP_FILE_INFO_RESPONSE_INTENT");
                itnt.putExtra("msgSeq", this.msgSeq);
                LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void renewalCache() throws Exception {
        try {
            List<WithPOPFileModel> list = WithPOPFileModel.getModelsByKey(this.roomSeq, this.msgSeq);
            // No stored rows for this message yet, so they are created from the response and read
            // again. The list then holds the new rows.
            if (list.size() == 0) {
                WSSPOPFileBroadcast wfb = new WSSPOPFileBroadcast();
                wfb.insertFile(this.ctx, this.fileName, this.fileKind, this.msgSeq, this.roomSeq);
                list = WithPOPFileModel.getModelsByKey(this.roomSeq, this.msgSeq);
            }
            // Flags are updated after the list is read, so the list cached below was fetched
            // before this update.
            this.updateFileStatus(this.roomSeq, this.msgSeq, this.fileNum, this.fileStatus);

            // Only the first response for a msgSeq fills the cache; a list already cached is left
            // as it is.
            if (WithPOPFileModelCache.getInstance().getList(this.msgSeq) == null)
                WithPOPFileModelCache.getInstance().putList(this.msgSeq, list);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }



    private void updateFileStatus(String roomSeq, String msgSeq, String fileNum, String status) throws WSException{
        try {

            // fileNum and status are parallel lists split on "|". For example, "1|2" with "S|"
            // gives ["1","2"] and ["S",""], because empty status tokens are kept in position.
            String[] fileNums = StringUtils.split(fileNum, "|");
            // StringUtils.split drops empty tokens, while splitPreserveAllTokens keeps them. This
            // keeps each status aligned with its file even when a status is blank. A null fileNum
            // gives a null array, and the exception it causes is rethrown with msgSeq and roomSeq.
            String[] fileStatus = StringUtils.splitPreserveAllTokens(status, "|");

            for (int idx = 0; idx < fileNums.length; idx++) {
                String inFileStatus;

                // A missing status entry counts as blank for that file, so the file gets "N"
                // unless it already has a stored flag.
                if (idx >= fileStatus.length)
                    inFileStatus = "";
                else {
                    inFileStatus = fileStatus[idx];
                }

                final String inFileNum = fileNums[idx];
                // A fresh model carrying only the key and the flag is passed to updateFileStatus.
                WithPOPFileModel wpfm = new WithPOPFileModel();

                WithPOPFileModel withPOPFileModel = WithPOPFileModel.getModelByKey(roomSeq, msgSeq, inFileNum);

                String strSatellite;

                // DB 저장값이 null 이면 "" 처리
                if( withPOPFileModel.getISSATELLITE() == null){
                    strSatellite = "";
                }else {
                     strSatellite = withPOPFileModel.getISSATELLITE();
                }

                String isSatellite;

                // A flag already stored is kept. Only an empty one is derived: a non-empty status
                // token gives "Y" and a blank one gives "N". For example, stored null with token
                // "S" gives "Y", but stored "N" with token "S" stays "N".
                if (strSatellite.isEmpty()) {

                    if ((inFileStatus != null && !inFileStatus.equals(""))) {
                        isSatellite = "Y";
                    } else{
                        isSatellite = "N";
                    }
                } else {
                    isSatellite = withPOPFileModel.getISSATELLITE();
                }

                wpfm.setROOMSEQ(roomSeq);
                wpfm.setMSGSEQ(msgSeq);
                wpfm.setFILENUM(inFileNum);
                wpfm.setISSATELLITE(isSatellite);
                WithPOPFileModel.updateFileStatus(wpfm);
            }

            // 매세지 발송 상태 알림
            if (fileNums.length > 0) {
                doBroadCast();
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgSeq", msgSeq);
            data.inputData("roomSeq", roomSeq);
            throw new WSException(e).setExceptionData(data);
        }
    }
}
