/*
 * Body with accountSeq and friendID strings, tagged JsonCsv value and defaulting to empty, not
 * null.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;

public class AddFriendDataBody {
	@JsonCsv(mType = JsonCsv.MType.value)
	public String accountSeq = "";
	@JsonCsv(mType = JsonCsv.MType.value)
	public String friendID = "";
}
