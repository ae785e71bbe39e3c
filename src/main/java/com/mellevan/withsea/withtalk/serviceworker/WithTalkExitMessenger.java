/*
 * Builds the withTalkOut message for the room and joined member list given to init(). work() fills
 * the header and a WSPrtclWithTalkOut body through WSSMessgeMaker. The stored account sequence
 * serves as both the requesting account and fromAccountSeq.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.roomout.WSPrtclWithTalkOut;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WithTalkExitMessenger implements WSSMessenger {

    private String roomseq;
    private List<String> joins;
    private Context ctx;

    public WithTalkExitMessenger(Context ctx){
        this.ctx = ctx;
    }

    public void init(String roomseq, List<String> joins){
        this.roomseq = roomseq;
        this.joins = joins;
    }

    @Override
    public JSONObject work(WSSData wssd) {

        JSONObject cbjson = null;

        try{
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work" , "withTalkOut");
            maker.setHeader("accountSeq" , accountseq);

            maker.setBody("roomSeq" , roomseq);
            maker.setBody("fromAccountSeq" , accountseq);
            // Members are joined with commas, so ["4","9"] gives "4,9". sendDate is left blank.
            maker.setBody("toAccountSeq" , StringUtils.join(this.joins, ","));
            maker.setBody("sendDate" , "");

            // If the maker throws, the empty object created above is returned instead of null. A
            // failure while reading the status returns null.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class , WSPrtclWithTalkOut.class);

        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return cbjson;
    }
}
