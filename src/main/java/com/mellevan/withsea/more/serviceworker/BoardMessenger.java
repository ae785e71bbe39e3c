/*
 * Builds the "boardRequest" JSON for the socket service, asking for board data by type, data type,
 * page and board number. BoardWorker creates it on a new thread, calls init with values from the
 * UI, then passes it to WSService.serviceWork, which calls work for the payload. Values go into a
 * WSSMessgeMaker and are rendered through the header and board request protocol classes.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.board.WSPrtclBoardRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * ************************************************
 * <p/>
 * public class BoardMessenger
 * <p/>
 * 상선예보/해운항로/공지사항 담당 messenger 클래스
 * (웹소켓을 통한 서버통신 정보 생성)
 * <p/>
 * ****************************************************
 */
public class BoardMessenger implements WSSMessenger {

    //ui에서 데이터 받아서 넣어주는 부분 공통 변수 선언
    private String boardType;
    private String dataType;
    private String pageNum;
    private String boardNum;

    private Context ctx;

    /**
     * @param ctx : application context 전달
     **/
    public BoardMessenger(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * All four values are passed as strings unchanged; call this before work, or the body gets
     * null entries.
     */
    public void init(String boardType, String dataType, String pageNum, String boardNum) {

        this.boardType = boardType;
        this.dataType = dataType;
        this.pageNum = pageNum;
        this.boardNum = boardNum;
    }

    /**
     * <li>실질적인 웹소켓통신 데이터 json 생성 부분
     * <li>해당 json은 messengerWorker에서 websocket로 통신사용
     **/
    @Override
    public JSONObject work(WSSData wssd) {
        JSONObject cbjson = null;
        try {

            // Read first; if this throws, cbjson is still null and null is returned.
            final String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // From here on, a failure returns this empty object instead of null.
            cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "boardRequest");
            maker.setHeader("accountSeq", accountseq);
            maker.setBody("boardNum", boardNum);
            maker.setBody("boardType", boardType);
            maker.setBody("dataType", dataType);
            maker.setBody("pageNum", pageNum);

            // Replaces the empty object with the full header and body message.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclBoardRequest.class);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));

        }
        return cbjson;
    }

}
