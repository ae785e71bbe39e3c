/*
 * Builds a "fileSyncAbnormal" message for one file through WSSMessgeMaker. The header holds the
 * work name and the stored account sequence, and the body holds the file key, the file type and a
 * fixed status. init must run before work, or the key and type are still null when the body is
 * filled. The stored Context is not used in work.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclFileSyncAbnormal;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FileSyncAbnormalMessenger implements WSSMessenger {

	private Context ctx;

	private String fileKey;
	private String fileType;


	public FileSyncAbnormalMessenger(Context ctx) {
		this.ctx = ctx;
	}

	public void init(String fileKey, String fileType) {
		this.fileKey = fileKey;
		this.fileType = fileType;
	}

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;

		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			// If a later step throws, this empty object, not null, is what work returns.
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();

			maker.setHeader("work", "fileSyncAbnormal");
			maker.setHeader("accountSeq", accountseq);

			maker.setBody("fileKey", fileKey);
			maker.setBody("fileType", fileType);
			// The status is always the literal "02", and callers cannot change it.
			maker.setBody("status", "02");

			cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclFileSyncAbnormal.class);

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return cbjson;
	}


}
