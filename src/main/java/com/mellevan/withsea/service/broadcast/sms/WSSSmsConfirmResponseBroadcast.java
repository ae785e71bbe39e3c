/*
 * Handles a JSON confirmation for a sent SMS. It records the reported outcome on the stored
 * message, then starts a send-confirm worker for the first message still marked BEFORE. Finally it
 * broadcasts the number and status on a local intent so listeners can refresh. Any exception is
 * rethrown wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.sms;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.model.sms.SMSModel.SENDSTATUS;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.sms.serviceworker.SmsSendConfirmWorker;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSSSmsConfirmResponseBroadcast {
	private JSONObject jobj;
	private WSService service;
	
	public WSSSmsConfirmResponseBroadcast(JSONObject jobj, WSService service) throws WSException {
		this.jobj = jobj;
		this.service = service;
	}
	
	public void doProcess() throws WSException {
		try {
			String num = JSONUtil.getBodyValue(this.jobj, "num");
			String date = JSONUtil.getBodyValue(this.jobj, "date");
			String status = JSONUtil.getBodyValue(this.jobj, "status");
			// DONE stores the reported date and FAIL stores no date. Any other status leaves the
			// stored message unchanged, but that status is still broadcast below.
			if (status.equals(SENDSTATUS.DONE.toString())) {
				SMSModel.updateStatus(num, SENDSTATUS.DONE, date);
			} else if (status.equals(SENDSTATUS.FAIL.toString())) {
				SMSModel.updateStatus(num, SENDSTATUS.FAIL, null);
			}
			
			// At most one pending message is handed to a worker per confirmation, so each arriving
			// confirmation moves the queue on by one entry.
			ArrayList<SMSModel> list = SMSModel.getSMSListByStatus(SENDSTATUS.BEFORE);
			if (list.size() > 0) {
				SMSModel beforeOne = list.get(0);
				SmsSendConfirmWorker worker = new SmsSendConfirmWorker(beforeOne);
				worker.doWork(service);
			}
			
			Intent itnt = new Intent("com.mellevan.SMS_SEND_CONFIRM_INTENT");
			itnt.putExtra("num", num);
			itnt.putExtra("status", status);
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

}
