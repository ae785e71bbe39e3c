/*
 * Builds the JSON "addFriend" request that asks the server to add a friend by ID on the current
 * account. AddFriendByIdWorker creates it on a new thread, calls init with the ID, and hands it to
 * WSService.serviceWork, which calls work for the payload to send.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.friend.AddFriendData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * ************************************************
 * <p/>
 * public class AddFriendByIdMessenger
 * <p/>
 * 동료찾기 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class AddFriendByIdMessenger implements WSSMessenger {

    private Context ctx;

    private String friendId;

    /**
     * <li>param ctx :
     * application context 전달</li>
     */
    public AddFriendByIdMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Called once, before serviceWork reaches work, so the ID is in place when the body is filled.
     */
    public void init(String friendId) {

        this.friendId = friendId;

    }

    /**
     * <li>실질적인 웹소켓통신 데이터 json 생성 부분
     * (서버srwi 정보 생성)
     * <li>해당 json은 messengerWorker에서 websocket로 통신사용
     */
    @Override
    public JSONObject work(WSSData wssd) {
        // Returned as null when reading status, serializing or parsing fails; the exception is
        // recorded through WSUtil.saveExceptionInfo.
        JSONObject cbjson = null;
        try {
            final String accountseq = WSUtil
                    .getStatus(WSStatusTypeEnum.accountSeq);
            AddFriendData data = new AddFriendData();
            // Same payload shape as the completion request, told apart only by this work name.
            data.header.work = "addFriend";
            data.header.accountSeq = accountseq;
            data.body.accountSeq = accountseq;
            data.body.friendID = friendId;
            // Round trip from Gson text to JSONObject, because work must return org.json's type.
            String result = new Gson().toJson(data);
            cbjson = new JSONObject(result);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
