/*
 * Stores a free-service notice delivered as FreeServicesData and records its end date as the
 * mpsLimitTime status. The notice is inserted when its freeSeq is not yet stored and updated
 * otherwise. Unless the already flag is set, new notices also turn on the freeServiceShowYN
 * status, and every notice triggers a FreeServiceResponseWorker run followed by a local broadcast.
 * The constructor only stores its arguments; doProcess does the work and rethrows any failure as
 * WSException.
 */
package com.mellevan.withsea.service.broadcast.freeservice;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.freeservice.serviceworker.FreeServiceResponseWorker;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.protocol.services.FreeServicesData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class FreeServicesBroadcast {
	
	private FreeServicesData		fsd;
	private WSService		service;
	/**
	 * When true, the notice is still saved and the end date recorded, but the show flag, worker
	 * and broadcast are all skipped.
	 */
	private boolean			already;
	
	public FreeServicesBroadcast(FreeServicesData fsd, WSService service, boolean already)
	{
		this.fsd = fsd;
		this.service = service;
		this.already = already;
	}
	
    public void	doProcess() throws WSException
    {
    	try
    	{
		    	String contents			= fsd.body.contents;
				String contentsEng		= fsd.body.contents_eng;
				String endDate 			= fsd.body.endDate;
				// Concatenating with "" turns freeSeq into the string key used for the lookup and
				// the stored model.
				String freeSeq			= fsd.body.freeSeq + "";
				String startDate		= fsd.body.startDate;
				String title			= fsd.body.title;
				String titleEng			= fsd.body.title_eng;
				
				// TextUtils.isEmpty is true for null as well as "", so a notice without an end
				// date stores "-1" as its limit time.
				if(!TextUtils.isEmpty(endDate)) WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, endDate);
				else WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, "-1");

		        // 로컬에 있는지 확인
				// 없으면 새롭게 Insert, 있으면 Update
				FreeServiceModel fsm = FreeServiceModel.getFreeServiceModelByFreeSeq(freeSeq);
				// A fresh model is built from the message in both cases, so an update replaces all
				// seven stored fields with the incoming values rather than merging them with the
				// old row.
				FreeServiceModel newfsm = new FreeServiceModel();
				newfsm.setCONTENTS(contents);
				newfsm.setCONTENTSENG(contentsEng);
				newfsm.setENDDATE(endDate);
				newfsm.setFREESEQ(freeSeq);
				newfsm.setSTARTDATE(startDate);
				newfsm.setTITLE(title);
				newfsm.setTITLEENG(titleEng);

				// 신규 항목이면 freeServiceShowYN 을 Y 로 설정
				if(fsm==null) {
					FreeServiceModel.insert(newfsm);
					// Only newly inserted notices set the show flag; an update of a known notice
					// leaves it as it was.
					if(!already) WSUtil.setStatus(WSStatusTypeEnum.freeServiceShowYN, "Y");
				} else FreeServiceModel.update(newfsm);

				if(!already)
				{
					// The worker runs first and is given the service, and the broadcast is sent
					// only after doWork returns.
					FreeServiceResponseWorker worker = new FreeServiceResponseWorker(newfsm.getFREESEQ());
					worker.doWork(service);

					Intent	itnt = new Intent("com.mellevan.FREE_SERVICE_RECEIVE_INTENT");
					LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
				}

		}
    	catch( Exception e ) { throw new WSException(e); }
    }
}
