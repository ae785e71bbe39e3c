package com.mellevan.withsea.freeservice.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

/**
 * 무료용 프리미엄 서비스 가입 서비스 워커
 * 메신저로 부터 정의된 수신값 메세지를 넘기는 프로세스
 */
public class FreeServiceResponseWorker implements WSSWorker{
	private String freeSeq;

	/**
	 * constructor
	 * @param freeSeq 수신된 결과값
	 */
	public FreeServiceResponseWorker(String freeSeq) {
		this.freeSeq = freeSeq;
	}

	/**
	 * 수신된데이터를 전송하는 프로세스 컨트롤
	 */
	@Override
	public void doWork(WSService ws) {
		try{
			//1. 메신저 생성
			FreeServiceResponseMessenger messenger = new FreeServiceResponseMessenger(freeSeq);

			//2. 전송
			ws.serviceWork(messenger);

		}catch(Exception ex){
			// Errors are logged and not thrown, so the caller is never told the send failed.
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

}
