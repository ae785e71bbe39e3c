/*
 * Builds the "userPoint" request for the current account. WSSMessgeMaker receives the work name
 * and accountSeq as header fields and assembles the message from the header and point protocol
 * classes. A failure while reading the status returns null. A failure inside the maker returns the
 * empty JSONObject created first.
 */
package com.mellevan.withsea.more.usage.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.member.WSPrtclPoint;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class UserPointMessenger implements WSSMessenger {

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();
			maker.setHeader("work", "userPoint");
			maker.setHeader("accountSeq", accountseq);
			cbjson = maker.getMESSAGE(
					WSPrtclHeader.class, WSPrtclPoint.class);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}
}
