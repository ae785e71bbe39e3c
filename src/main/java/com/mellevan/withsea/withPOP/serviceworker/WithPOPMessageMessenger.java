/*
 * Turns a stored WithPOP message into the JSON object a messenger sends. work() copies fields of
 * the WithPOPModel given at construction into a MessageData body and adds the sender's name, id
 * and place from WSUtil status. It also adds the names and kinds of the message's attached files,
 * looked up by room and message seq. It then sets the header and serializes the whole with Gson
 * into a JSONObject.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WithPOPMessageMessenger implements WSSMessenger {

    private Context ctx;
    private WithPOPModel wpm;
    /**
     * Recipient value, copied unchanged into body.toAccountSeq; it also decides the toPartner flag
     * below.
     */
    private String member;

    public WithPOPMessageMessenger(Context ctx, WithPOPModel wpm, String member) {
        this.ctx = ctx;
        this.wpm = wpm;
        this.member = member;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        // Stays null, and null is returned, if anything in the outer try throws, including
        // serialization or JSON parsing.
        JSONObject jsonobj = null;
        try {
            String accountseq =wpm.getSENDERSEQ();
            String toPartner = "N";

            // toPartner is "Y" only when the value holds no comma and
            // FriendModel.isPartnerFriend(member) is true. StringUtils.contains(member, ",") looks
            // for a comma inside member.
            if((!StringUtils.contains(member,",")) && FriendModel.isPartnerFriend(member))
                toPartner = "Y";

            String name = WSUtil.getStatus(WSStatusTypeEnum.name);
            String placeName = WSUtil.getStatus(WSStatusTypeEnum.placeName);
            String id = WSUtil.getStatus(WSStatusTypeEnum.userid);
            MessageData md = new MessageData();
            int fileCount = 0;

            try {
                try {
                    // A missing or non-numeric FILECOUNT leaves fileCount at 0, so the message
                    // goes out with isFile "N" and fileCount "0" instead of failing.
                    fileCount = Integer.parseInt(wpm.getFILECOUNT());
                } catch (NumberFormatException nfe) {

                }

                // file names and kinds are sent joined with '|'
                String fileName = "";

                String fileKind = "";
                List<WithPOPFileModel> wpfm = WithPOPFileModel.getModelsByKey(wpm.getROOMSEQ(),wpm.getMSGSEQ());

                for(WithPOPFileModel fmodel : wpfm) {
                    // The separator is added only once fileName already has text, so rows named
                    // a.jpg and b.png give "a.jpg|b.png"; fileKind is joined in step using the
                    // same choice.
                    String headComma = fileName.isEmpty()?"":"|";
                    fileName += (headComma + fmodel.getFILENAME());
                    fileKind += (headComma + fmodel.getFILEKIND());
                }

                md.body.msgSeq = wpm.getMSGSEQ();
                md.body.roomSeq = wpm.getROOMSEQ();
                md.body.message = wpm.getMSGBODY();
                md.body.title = wpm.getMSGTITLE();
                md.body.webWrite = wpm.getWEBWRITE();
                md.body.replyMonth  = wpm.getREPLYMONTH();

                // isFile and fileCount come from the parsed FILECOUNT, not from how many file rows
                // were found.
                md.body.isFile = (fileCount > 0?"Y":"N");
                md.body.fileCount = "" + fileCount;
                md.body.fileKey = wpm.getFILEKEY();
                md.body.fromAccountName = name;
                md.body.fromAccountId   = id;
                md.body.fromAccountPlace = placeName;
                md.body.fromAccountSeq = wpm.getSENDERSEQ();
                md.body.toAccountSeq = member;
                md.body.fileName = fileName;
                md.body.fileKind = fileKind;
                md.body.msgType  = "WithPop";
                md.body.forRelay = "N";
                md.body.toPartner = toPartner;

            } catch(Exception e) {
                // A failure while filling the body is logged with the model attached but does not
                // stop the send: the header is still set and whatever body fields were filled get
                // serialized.
                WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
            }

            // Set outside the inner try so each serialized message carries the work type and the
            // sender's account seq.
            md.header.work = "message";
            md.header.accountSeq = accountseq;


            Gson gson = new Gson();
            // Gson turns MessageData into a JSON string and JSONObject reparses it, so the
            // returned object uses MessageData's field names as keys.
            String jsonStr = gson.toJson(md);
            jsonobj = new JSONObject(jsonStr);

        } catch(Exception e) {
            WSUtil.saveExceptionInfo(e);
        }

        return jsonobj;
    }
}
