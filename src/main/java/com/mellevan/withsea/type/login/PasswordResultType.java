/*
 * Password request outcomes. Each value equals its field name, and noId has the same string as
 * LoginResultType.noId.
 */
package com.mellevan.withsea.type.login;

public class PasswordResultType {
	public static final String mailSend	= "mailSend";
	public static final String noId		= "noId";
	public static final String notSmtp	= "notSmtp";
	public static final String noEmail	= "noEmail";
	public static final String onVessel	= "onVessel";
}
