/*
 * Reply body describing the added friend in eight strings, each tagged JsonCsv value and empty by
 * default; the field names match the eight keys of WSPrtclAddFriendResult one to one, so a rename
 * here should be mirrored there.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;

public class AddFriendResultDataBody {
	@JsonCsv(mType=JsonCsv.MType.value)
	public String friendSeq = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String friendID = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String name = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String nickname = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String phone = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String phone_nation = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String profilemessage = "";
	@JsonCsv(mType=JsonCsv.MType.value)
	public String photo = "";
}
