/*
 * One key, requestId, matching the field of AddFriendNoIdDataBody.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclAddFriendNoId {
	public final static String requestId = "requestId";
}
