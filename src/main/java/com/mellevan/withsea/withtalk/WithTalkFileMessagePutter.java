/*
 * Writes a file message into local chat storage in two steps. inputWithTalkMessage() inserts a
 * message row marked as a visible, non-system file message with send status 0. It fills the
 * sender's name, account sequence and place from stored status, adds the current time, and returns
 * the message sequence from the insert. inputDBFileInfo() then inserts the file row under that
 * sequence, so it must run second. Each step wraps a failure in WSException carrying the partly
 * filled model.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkFileMessagePutter {

    public String inputWithTalkMessage(Context ctx, String roomseq, String msgtype) throws WSException {
        WithTalkModel wtm = new WithTalkModel();
        try{
            wtm.setISFILE("Y");
            wtm.setISSYSTEM("N");
            wtm.setISVIEW("Y");
            wtm.setMSGTYPE(msgtype);
            wtm.setNAME(WSUtil.getStatus(WSStatusTypeEnum.name));
            wtm.setROOMSEQ(roomseq);
            wtm.setSENDSTATUS("0");
            wtm.setSENDERSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            wtm.setSENDDATE(WSUtil.getCurrentTimeDetailStr());
            wtm.setSENDPLACE(WSUtil.getStatus(WSStatusTypeEnum.placeName));
            
            // MSGSEQ is read from the model the insert returns.
            wtm = WithTalkModel.insertDatabase(wtm);
            
            String msgseq = wtm.getMSGSEQ();
            
            return msgseq;
        }catch(Exception e){
            throw new WSException(e).setExceptionData(wtm);
        }
    }
    
    public void inputDBFileInfo(Context ctx, String roomseq, String fileKind, String fileName, String newFilePath, String msgseq) throws WSException{
        WithTalkFileModel wtfm = new WithTalkFileModel();
        try{
            wtfm.setROOMSEQ(roomseq);
            wtfm.setFILEKIND(fileKind);
            wtfm.setFILENAME(fileName);
            wtfm.setFILEPATH(newFilePath);
            wtfm.setMSGSEQ(msgseq);
            
            WithTalkFileModel.insertDatabase(wtfm);
        }catch(Exception e){
            throw new WSException(e).setExceptionData(wtfm);
        }
    }
}
