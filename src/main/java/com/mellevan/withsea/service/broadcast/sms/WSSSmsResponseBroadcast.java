/*
 * Marks an SMS as DONE using the date from a parsed send response, then broadcasts its number
 * locally on the send-response action. Unlike the confirm handler, it applies DONE without reading
 * any status field.
 */
package com.mellevan.withsea.service.broadcast.sms;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.model.sms.SMSModel.SENDSTATUS;
import com.mellevan.withsea.protocol.sms.SMSSendResponseData;
import com.mellevan.withsea.service.WSService;

public class WSSSmsResponseBroadcast {
	private SMSSendResponseData md;
	private WSService service;
	
	public WSSSmsResponseBroadcast(SMSSendResponseData md) throws WSException {
		this.md = md;
	}
	
	public void doProcess() throws WSException {
		try {
			String num = this.md.body.num;
			String date = this.md.body.date;

			// DONE is applied unconditionally. A null body or a failed update surfaces as
			// WSException.
			SMSModel.updateStatus(num, SENDSTATUS.DONE, date);
			Intent itnt = new Intent("com.mellevan.SMS_SEND_RESPONSE_INTENT");
			itnt.putExtra("num", num);
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

}
