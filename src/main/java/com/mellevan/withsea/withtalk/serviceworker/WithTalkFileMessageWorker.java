/*
 * Sends a stored WithTalk message after its file key is known. doWork loads the message named in
 * init(), its room and the room's joined members, and stamps the file key and a read count equal
 * to the member count. It then passes a WithTalkMessageMessenger to the service on the caller's
 * thread.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithTalkFileMessageWorker implements WSSWorker {

    private String msgseq;
    private String fileKey;
    private Context ctx;
    private WithTalkModel wtm;

    public WithTalkFileMessageWorker(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String msgseq, String fileKey) {
        this.msgseq = msgseq;
        this.fileKey = fileKey;
    }

    @Override
    public void doWork(WSService ws) {
        try {
            // The model is also stored in the field so the catch block can attach it to the logged
            // exception. If this lookup throws, the field keeps its earlier value.
            WithTalkModel wtm = this.wtm = WithTalkModel.getModelByMsgSeq(this.msgseq);

            WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ());

            List<String> members = WithTalkRoomModel.getJoinsSeqList(wtm.getROOMSEQ());

            wtm.setFILEKEY(this.fileKey);
            // The read count is the member count as text, so three members give "3".
            wtm.setREADCOUNT("" + members.size());

            WithTalkMessageMessenger msgMessenger = new WithTalkMessageMessenger(this.ctx , wtm, wtrm.getROOMKIND(), StringUtils.join(members,","));
            ws.serviceWork(msgMessenger);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(this.wtm));
        }

    }
}
