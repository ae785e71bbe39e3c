/*
 * Login outcome strings in which each value equals its field name. Because "prevLogin" is a prefix
 * of "prevLoginApp", startsWith checks would treat the two as the same.
 */
package com.mellevan.withsea.type.login;

public class LoginResultType {
	public static final String ok				= "ok";
	public static final String exitMember		= "exitMember";
	public static final String wrongPassword	= "wrongPassword";
	public static final String prevLoginApp		= "prevLoginApp";
	public static final String loginVessel		= "loginVessel";
	public static final String noId				= "noId";
	public static final String noSocialAccount	= "noSocialAccount";
	public static final String prevLogin		= "prevLogin";
}
