/*
 * Builds a "fileSyncComplete" message through WSSMessgeMaker. The header holds the work name and
 * the stored account sequence, and the body holds the file key, the select key and the file type.
 * init must be called before work, because all three body values come only from it. The Context
 * kept by the constructor is not read here.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclFileSyncComplete;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FileSyncCompleteMessenger implements WSSMessenger {

	private Context ctx;

	private String fileKey;
	private String fileSelectKey;
	private String fileType;


	public FileSyncCompleteMessenger(Context ctx) {
		this.ctx = ctx;
	}

	public void init(String fileKey, String fileSelectKey, String fileType) {
		this.fileKey = fileKey;
		this.fileSelectKey = fileSelectKey;
		this.fileType = fileType;
	}

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;

		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			// If the maker or a setter throws after this point, work returns this empty object
			// rather than null.
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();

			maker.setHeader("work", "fileSyncComplete");
			maker.setHeader("accountSeq", accountseq);

			// Any value that init never set goes into the body as null.
			maker.setBody("fileKey", fileKey);
			maker.setBody("fileSelectKey", fileSelectKey);
			maker.setBody("fileType", fileType);

			cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclFileSyncComplete.class);

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return cbjson;
	}


}
