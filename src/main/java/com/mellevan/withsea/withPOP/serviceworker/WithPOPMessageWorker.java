/*
 * Creates a new WithPOP message from the values given to init, stores it in the local database,
 * then queues it for sending. doWork fills a WithPOPModel with the text, the current user's
 * account sequence and name, a send timestamp, zero counters, and a send status that depends on
 * whether the service is connected. It then attaches the recipients as FriendModel rows, inserts
 * the model, and passes it to a WithPOPMessageMessenger through ws.serviceWork. init must run
 * before doWork; otherwise the split of the null recipient string fails and the error is only
 * logged.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WithPOPMessageWorker implements WSSWorker {

    private Context ctx;
    private String msg;
    private String roomseq;
    private String toAccount;
    private String title;
    private String replyMonth;

    private WithPOPModel wpm;

    public WithPOPMessageWorker(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Stores the send parameters; toAccount holds one or more recipient account sequences
     * separated by commas.
     */
    public void init(String msg, String roomseq, String toAccount, String title,String replyMonth) {
        this.msg = msg;
        this.roomseq = roomseq;
        this.toAccount = toAccount;
        this.title = title;
        this.replyMonth = replyMonth;
    }

    @Override
    public void doWork(WSService ws) {
        String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
        String name = WSUtil.getStatus(WSStatusTypeEnum.name);

        try {
            // The pattern gives the device's current time as zero-padded year-month-day
            // hour:minute:second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

            wpm = new WithPOPModel();
            wpm.setROOMSEQ(roomseq);
            wpm.setSENDERSEQ(accountseq);
            wpm.setMSGBODY(msg);
            wpm.setMSGTITLE(title);
            wpm.setREPLYMONTH(replyMonth);
            wpm.setWEBWRITE("N");
            wpm.setSENDDATE(sdf.format(new Date()));
            wpm.setNAME(name);
            wpm.setISVIEW("Y");
            wpm.setREPLYCOUNT("0");
            wpm.setRECEIVECOUNT("0");
            wpm.setREPLYRECEIVERSEQ(accountseq); // 처음엔 보낸사람과 받을사람을 동일하게

            // Send status is "0" when the service reports a connection at creation time, otherwise
            // "1".
            if(ws.isConnected())
                wpm.setSENDSTATUS("0");
            else
                wpm.setSENDSTATUS("1");

            List<FriendModel> joinerList = new ArrayList<>();
            // "12,34" gives two lookups, one per sequence, and the joiner list keeps that order.
            String[] toList = toAccount.split(",");

            for (String fseq : toList)
                joinerList.add(FriendModel.getFriendDataBySeq(fseq));

            wpm.setJOINER(joinerList);

            // The insert comes before the messenger is built, so the local row is written before
            // any send is attempted.
            WithPOPModel.insertDatabase(wpm);

            WithPOPMessageMessenger messenger = new WithPOPMessageMessenger(ctx, wpm, toAccount);
            ws.serviceWork(messenger);

        } catch(Exception e ) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
        }

    }
}
