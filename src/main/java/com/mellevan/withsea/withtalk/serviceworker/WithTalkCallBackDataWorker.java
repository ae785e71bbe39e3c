/*
 * Sends callback data for a room's received messages on a background thread. doWork reads the
 * message and sender sequences for the room set by init() and joins each list with commas. When at
 * least one message is found, it passes both strings to a WithTalkCallBackDataMessenger run by the
 * service.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithTalkCallBackDataWorker implements WSSWorker {

    private Context ctx;
    private String roomseq;

    public WithTalkCallBackDataWorker(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq){
        this.roomseq = roomseq;
    }

    @Override
    public void doWork(final WSService ws) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    HashMap<String,List<String>> map =  WithTalkModel.getReceiverMsgList(roomseq);
                    List<String> msgSeqList = map.get("msgseqs");
                    List<String> senderSeqList = map.get("senderseqs");
                    // Both lists are joined before the size check, so ["10","11"] becomes "10,11".
                    // Duplicate senders are kept at this point.
                    String msgStr = StringUtils.join(msgSeqList, ",");
                    String senderStr = StringUtils.join(senderSeqList, ",");

                    // If the room has no pending messages, no request is made.
                    if(msgSeqList.size() > 0) {

                        WithTalkCallBackDataMessenger messenger = new WithTalkCallBackDataMessenger(ctx);
                        messenger.init(roomseq, msgStr, senderStr);

                        ws.serviceWork(messenger);
                    }

                }catch(Exception e){

                    WSUtil.saveExceptionInfo(new WSException(e));

                }

            }
        }).start();

    }
}
