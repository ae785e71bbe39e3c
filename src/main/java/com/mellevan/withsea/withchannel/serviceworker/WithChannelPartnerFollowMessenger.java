/*
 * Builds the "partnerFollowMsgAccept" request message when the messenger framework calls work. The
 * header carries the work name and the account sequence read from stored status, and the body
 * carries the two accounts given to the constructor. Any failure is recorded and turns the result
 * into null, so callers must treat null as "no message".
 */
package com.mellevan.withsea.withchannel.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.message.WSPrtclPartnerFollowMsgResponse;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithChannelPartnerFollowMessenger implements WSSMessenger{
    private Context ctx;
    private String partenrAccount;
    private String followAccount;
    
    public WithChannelPartnerFollowMessenger(Context ctx, String partenrAccount, String followAccount){
        this.ctx = ctx;
        this.partenrAccount = partenrAccount;
        this.followAccount = followAccount;
    }
    
    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try{
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            
            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            
            // The header and body key strings, including the "partenrAccount" spelling, are part
            // of the sent message, so renaming them changes what the other side receives.
            maker.setHeader("work", "partnerFollowMsgAccept");
            maker.setHeader("accountSeq", accountseq);
            
            maker.setBody("partenrAccount", partenrAccount);
            maker.setBody("followAccount", followAccount);

            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclPartnerFollowMsgResponse.class);
        }catch(Exception e){
            // Without this reset, a failure after the JSONObject above was created would hand back
            // an empty object instead of the null that marks failure.
            cbjson = null;
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
