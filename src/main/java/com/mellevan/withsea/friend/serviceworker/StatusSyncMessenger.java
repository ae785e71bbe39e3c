/*
 * Sends a friend's locally stored relationship state to the service. work looks up the FriendModel
 * for the stored seq and copies its status, favorite, nickname and partner values into a
 * friendStatusSync message. The message also carries the account seq and the firstSync flag given
 * to init.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclSyncFriendStatus;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class StatusSyncMessenger implements WSSMessenger {
    private String friendSeq;
    private String firstSync;

    private Context ctx;

    public StatusSyncMessenger(Context ctx) {
        this.ctx = ctx;
    }

    public void init(String friendSeq, String firstSync) {
        this.friendSeq = friendSeq;
        this.firstSync = firstSync;
    }

    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // The model is read when work runs, so the message reflects the stored data at send
            // time. If the lookup or a getter throws, the exception is logged and work returns
            // null.
            FriendModel fm = FriendModel.getFriendDataBySeq(friendSeq);

            cbjson = new JSONObject();
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "friendStatusSync");
            maker.setHeader("accountSeq", accountseq);
            // accountSeq goes into both the header and the body of this message.
            maker.setBody("accountSeq", accountseq);
            maker.setBody("friendSeq", friendSeq);
            maker.setBody("status", fm.getSTATUS());
            maker.setBody("favorite", fm.getISFAVORITE());
            maker.setBody("nickname", fm.getNICKNAME());
            maker.setBody("partner", fm.getISPARTNER());
            // firstSync is passed through unchanged; StatusSyncWorker defaults it to "N".
            maker.setBody("firstSync", firstSync);
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclSyncFriendStatus.class);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }
}
