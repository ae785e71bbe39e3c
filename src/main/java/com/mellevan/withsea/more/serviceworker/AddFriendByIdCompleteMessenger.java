/*
 * Builds the JSON request that tells the server a friend added by ID is complete, for the socket
 * service to send. The caller creates it, calls init with the friend ID, and passes it to
 * WSService.serviceWork, which calls work for the payload. The header and body both carry the
 * account sequence read from stored status.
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
 * public class AddFriendByIdCompleteMessenger
 * <p/>
 * 동료찾기 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class AddFriendByIdCompleteMessenger implements WSSMessenger {

    private Context ctx;

    private String friendId;

    /**
     * <li>param ctx :
     * application context 전달</li>
     */
    public AddFriendByIdCompleteMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must run before work; otherwise friendId is still null when work copies it into the body.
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
        // Stays null if any step below throws, so the caller gets null instead of a partial
        // request.
        JSONObject cbjson = null;
        try {
            final String accountseq = WSUtil
                    .getStatus(WSStatusTypeEnum.accountSeq);
            AddFriendData data = new AddFriendData();
            // The work name picks the server operation; it is the only value that differs from the
            // request AddFriendByIdMessenger builds.
            data.header.work = "addFriendComplete";
            data.header.accountSeq = accountseq;
            data.body.accountSeq = accountseq;
            data.body.friendID = friendId;
            // Gson serializes the typed AddFriendData to text, which is then parsed into the
            // org.json JSONObject that work must return.
            String result = new Gson().toJson(data);
            cbjson = new JSONObject(result);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return cbjson;
    }

}
