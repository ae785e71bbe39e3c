/*
 * Builds the clause-information request: work() reads the stored account sequence and has
 * WSSMessgeMaker produce a message with only a header, returned as a JSONObject.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class ClauseMessenger implements WSSMessenger {

    private Context ctx;

    public ClauseMessenger(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try{

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "clauseInfoRequest");
            maker.setHeader("accountSeq", accountseq);

            // Passing null as the body class means only the two header fields set above go into
            // the message. If this call throws, cbjson still holds the empty object created above,
            // so the caller gets {} rather than null.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class , null);

        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
