package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;
import android.text.TextUtils;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;
import java.util.HashMap;

public class WithTalkFileRequestWorker implements WSSWorker{
	
	private WithTalkModel wtm;
	private Context ctx;
	/**
	 * The map is static, so repeated requests are tracked across all instances; it is a plain
	 * HashMap and is not synchronized.
	 */
	private static HashMap<String,Long> check;
	private final int checkGap = 20000; //20초간격
	public WithTalkFileRequestWorker(Context ctx) {
		this.ctx = ctx;
		//최초 객체생성시에 한번만 생성된다. 
		if(check == null)check = new HashMap<String,Long>();
	}

	/**
	 * 
	 * @param wtm 전송할 메세지 데이터
	 */
	public void init(WithTalkModel wtm) {
		this.wtm = wtm;
	}

	@Override	
	public void doWork(WSService aidl) {
		try {
			// map을 이용해서 checkGap 안에 동일한 msgseq에 대해서 file 요청이 다시 들어오면 단말과 통신하지 않는다.
			// A video's thumbnail and the video itself are two files of one message, each with its own gap.
			String key = wtm.getMSGSEQ() + wtm.getISVIDEOTHUMB();
			if(check != null)
			{
				if (check.containsKey(key))
				{
					Date dt = new Date();
					long currenttime = dt.getTime();
					// A request for the same msgseq within 20000 ms of the last one is dropped.
					// For example, with the last time at 100000 and the current time at 115000 the
					// gap is 15000, so the request is skipped.
					if((currenttime-check.get(key)) < checkGap)
					{
						// checkGap이 지나지 않았으면 진행을 하지 않고 리턴한다.
						return; // worker를 마무리하고 , 다음으로 작업한다.
					}
				}
				Date dt = new Date();
				long currenttime = dt.getTime();
				// The time is recorded before the quality check, so a request blocked in mode "M"
				// still starts the 20-second window.
				check.put(key, currenttime);
			}
			
			// 위성통신을 선택한 상태에서는 filebox 다운로드를 막음 
			String qualityType = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);
			// In mode "M", any message whose file row has a non-empty ISSATELLITE value is not
			// requested.
			if(qualityType.equals("M"))
			{
				WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
				if(!TextUtils.isEmpty(wtfm.getISSATELLITE()))return;
			}
			WithTalkFileRequestMessenger messenger = new WithTalkFileRequestMessenger(ctx);
			messenger.init(wtm);
			aidl.serviceWork(messenger);			
		} catch (Exception e) { 
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

}
