/*
 * An add-friend result with a SocketDataHead header and an AddFriendResultDataBody body, both
 * tagged JsonCsv obj.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class AddFriendResultData {

	@JsonCsv(mType=JsonCsv.MType.obj)
	public SocketDataHead header;

	@JsonCsv(mType=JsonCsv.MType.obj)
	public AddFriendResultDataBody body;

	/**
	 * Creates both parts, so a new result never starts with a null header or body.
	 */
	public AddFriendResultData() {
		header = new SocketDataHead();
		body = new AddFriendResultDataBody();
	}
}
