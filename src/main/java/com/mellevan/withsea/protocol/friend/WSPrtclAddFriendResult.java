/*
 * Eight friend key names, each string equal to its field name and to a field of
 * AddFriendResultDataBody; phone_nation keeps its underscore here, while WSPrtclAllFriendResponse
 * uses phonenation.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclAddFriendResult {
	public final static String friendSeq = "friendSeq";
	public final static String friendID = "friendID";
	public final static String name = "name";
	public final static String nickname = "nickname";
	public final static String phone = "phone";
	public final static String phone_nation = "phone_nation";
	public final static String profilemessage = "profilemessage";
	public final static String photo = "photo";
}
