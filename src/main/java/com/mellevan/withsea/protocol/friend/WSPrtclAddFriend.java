/*
 * Keys accountSeq and friendID, the same names as the fields of AddFriendDataBody.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclAddFriend {
	public final static String accountSeq = "accountSeq";
	public final static String friendID = "friendID";
}
