/*
 * An add-friend message with a SocketDataHead header and an AddFriendDataBody body, both tagged
 * JsonCsv obj.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class AddFriendData {
	@JsonCsv(mType = JsonCsv.MType.obj)
	public SocketDataHead header;

	@JsonCsv(mType = JsonCsv.MType.obj)
	public AddFriendDataBody body;

	/**
	 * Creates both parts, so a fresh instance has neither a null header nor a null body.
	 */
	public AddFriendData() {
		header = new SocketDataHead();
		body = new AddFriendDataBody();
	}
}
