/*
 * Builds the "capaNoti" message for the current account. It fills a CapaNotiData header with the
 * work name and accountSeq, serialises it with Gson and reparses the text into a JSONObject. If
 * any step throws, the error is logged and null is returned.
 */
package com.mellevan.withsea.more.usage.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.usage.CapaNotiData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class CapaNotiResponseMessenger implements WSSMessenger {

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			CapaNotiData md = new CapaNotiData();
			md.header.work = "capaNoti";
			md.header.accountSeq = accountseq;
			cbjson = new JSONObject(new Gson().toJson(md));
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}
}
