/*
 * An exit request made of just a SocketDataHead header tagged JsonCsv obj, which the constructor
 * creates so it is never null on a new instance.
 */
package com.mellevan.withsea.protocol.exit;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class ExitRequestData {
	@JsonCsv(mType=JsonCsv.MType.obj)
	public SocketDataHead header;

	public ExitRequestData() {
		header = new SocketDataHead();
	}
}
