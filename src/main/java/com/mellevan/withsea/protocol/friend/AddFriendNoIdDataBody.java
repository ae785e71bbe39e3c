/*
 * Body with a single requestId string, tagged JsonCsv value and empty by default.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;

public class AddFriendNoIdDataBody {
	@JsonCsv(mType=JsonCsv.MType.value)
	public String requestId = "";

}
