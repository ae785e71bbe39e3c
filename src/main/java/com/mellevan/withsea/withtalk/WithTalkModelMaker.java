/*
 * Builds the outgoing chat message model for one room: fixed send, file, system and type flags,
 * the sender, the body and the sender's place. As a side effect it collects the room's member
 * names, which getMemberStr and getMemberList return. Those two getters give null until
 * getDefaultModel has run, and they reflect only its latest call.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithTalkModelMaker {
    private Context ctx;
    private String roomseq;

    private String member;
    private List<String> membersList;

    public WithTalkModelMaker(Context ctx, String roomseq) {
        this.ctx = ctx;
        this.roomseq = roomseq;
    }

    public WithTalkModel getDefaultModel(String accountseq, String msg, String placeName, String name) throws WSException {

        WithTalkModel wtm = new WithTalkModel();
        try {
            wtm.setROOMSEQ(roomseq);
            wtm.setSENDERSEQ(accountseq);
            wtm.setMSGBODY(msg);
            wtm.setSENDSTATUS("1");
            wtm.setISFILE("N");
            wtm.setISSYSTEM("N");
            wtm.setMSGTYPE("00");
            // Millisecond timestamp in the server's zone (UTC+9), as the server dates the room's
            // other rows, for example "2024-01-05 09:30:12.045".
            wtm.setSENDDATE(WSUtil.getCurrentTimeDetailStr());
            wtm.setSENDPLACE(placeName);
            wtm.setNAME(name);

            wtm.setMACHINEKEY(WSUtil.getStatus(WSStatusTypeEnum.machineKey));

            List<String> members = WithTalkModel.getJoinsWithNameWithOutOtherPlace(roomseq);

            membersList = new ArrayList<String>();

            // Only the first line of each entry is kept, so "Kim\nSeoul" becomes "Kim". An entry
            // made only of newlines splits to an empty array and is skipped.
            for (String s: members) {
                String[] info = s.split("\n");
                if ( info.length > 0 )
                    membersList.add(info[0]);
            }

            member = StringUtils.join(membersList, ",");

            // The count covers every returned entry, skipped ones included, so three entries give
            // "3".
            wtm.setREADCOUNT(members.size() + "");
            return wtm;
        } catch (Exception e) {
            // Any failure is rethrown with the partly filled model attached.
            throw new WSException(e).setExceptionData(wtm);
        }
    }

    public String getMemberStr() {
        return member;
    }

    public List<String> getMemberList() {
        return membersList;
    }


}
