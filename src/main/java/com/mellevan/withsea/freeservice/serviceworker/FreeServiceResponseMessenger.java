package com.mellevan.withsea.freeservice.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.services.FreeServicesReceiveData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * 무료용 프리미엄 서비스 가입 메세지 정의 가입 완료후 결과 값을 받았을때 넘길 메세지
 */
public class FreeServiceResponseMessenger implements WSSMessenger {
	private String freeSeq;

	/**
	 * constructor
	 * @param freeSeq freeservice model loading 으로부터 받아온 세션값
	 */
	public FreeServiceResponseMessenger(String freeSeq) {
		this.freeSeq = freeSeq;
	}

	/**
	 * 메세지 전송
	 */
	@Override
	public JSONObject work(WSSData wssd) {
		// Returns null when building the JSON fails; the error is logged rather than thrown.
		JSONObject cbjson = null;

		try{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			//데이터 send 객체 생성
			FreeServicesReceiveData md = new FreeServicesReceiveData();

			//Header Data 입력
			md.header.accountSeq = accountseq;
			// The work name tells the service which request this is; accountSeq is sent in both
			// header and body.
			md.header.work = "freeServiceResponse";

			//body Data 입력
			md.body.accountSeq = accountseq;
			md.body.freeSeq = freeSeq;

			//오브젝트 json변환 후 jsonobject 생성
			cbjson = new JSONObject(new Gson().toJson(md));

		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}

		return cbjson;
	}
}
