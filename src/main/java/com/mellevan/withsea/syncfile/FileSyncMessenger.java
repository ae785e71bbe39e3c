/*
 * Builds the "fileSyncRequest" message from the work name and the stored account sequence alone.
 * It takes no per-file values and keeps a Context that work does not use.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FileSyncMessenger implements WSSMessenger {

	private Context ctx;

	public FileSyncMessenger(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;

		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			// If the maker throws, the saved exception leaves this empty object as the return
			// value instead of null.
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();

			maker.setHeader("work", "fileSyncRequest");
			maker.setHeader("accountSeq", accountseq);

			// header-only request, no body class
			cbjson = maker.getMESSAGE(WSPrtclHeader.class, null);

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return cbjson;
	}


}
