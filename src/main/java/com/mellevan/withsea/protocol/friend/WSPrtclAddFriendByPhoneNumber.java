/*
 * Keys accountSeq and phoneNumber for adding a friend by phone number.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclAddFriendByPhoneNumber {
	public final static String accountSeq = "accountSeq";
	public final static String phoneNumber = "phoneNumber";
}
