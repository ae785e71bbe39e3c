/*
 * An add-friend-without-id message with a SocketDataHead header and an AddFriendNoIdDataBody body,
 * both tagged JsonCsv obj.
 */
package com.mellevan.withsea.protocol.friend;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class AddFriendNoIdData {
	@JsonCsv(mType=JsonCsv.MType.obj)
	public SocketDataHead header;

	@JsonCsv(mType=JsonCsv.MType.obj)
	public AddFriendNoIdDataBody body;

	/**
	 * Creates both parts, so neither the header nor the body is null after construction.
	 */
	public AddFriendNoIdData() {
		header = new SocketDataHead();
		body = new AddFriendNoIdDataBody();
	}

}
