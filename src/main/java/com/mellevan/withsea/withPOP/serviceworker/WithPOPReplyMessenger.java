/*
 * Converts one WithPOPReplyModel into the JSON payload for a reply. work copies the reply's
 * sequences, body, date, author name and place, and recipients into a MessageReplyData. It tags
 * the header with the work name "withPOPReply" and the current user's account sequence, then turns
 * it into a JSONObject via Gson. On any error the reply model is logged with the exception and the
 * method returns null.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPReplyMessenger implements WSSMessenger {

    private Context ctx;
    private WithPOPReplyModel wprm;

    public WithPOPReplyMessenger(Context ctx, WithPOPReplyModel wprm) {
        this.ctx = ctx;
        this.wprm = wprm;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject jsonobj = null;
        try {
            MessageReplyData md = new MessageReplyData();

            // The header's sender is read from the app status at send time, not from the reply
            // model's REPLYACCOUNTSEQ.
            md.header.accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            md.header.work = "withPOPReply";

            md.body.msgSeq = wprm.getMSGSEQ();
            md.body.replyAccountSeq = wprm.getREPLYACCOUNTSEQ();
            md.body.replyBody = wprm.getREPLYBODY();
            md.body.replyDate = wprm.getREPLYDATE();
            md.body.replyName = wprm.getREPLYNAME();
            md.body.replyPlace = wprm.getREPLYPLACE();

            md.body.replySeq = wprm.getREPLYSEQ();
            md.body.toAccountSeq = wprm.getTOACCOUNTSEQ();

            md.body.toPersonName = wprm.getTOPERSONNAMES();
            md.body.msgReplySeq = wprm.getMSGREPLYSEQ();

            md.body.replyReceiverSeq = wprm.getREPLYRECEIVERSEQ();

            Gson gson = new Gson();
            String jsonStr = gson.toJson(md);
            jsonobj = new JSONObject(jsonStr);

        } catch(Exception e ) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wprm));
        }
        return jsonobj;
    }
}
