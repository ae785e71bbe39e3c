/*
 * Chat row layout keys in which each value equals its field name. The key gives the side, RIGHT or
 * LEFT, with an optional IMAGE, VIDEO or VOICE suffix. SYSTEM has no side.
 */
package com.mellevan.withsea.type.message;

public class MessageRowLayoutType {
	/**
	 * This value is a prefix of the three right-side media keys, so only exact equals() tells
	 * plain text apart from them.
	 */
	public static final String WITHTALK_ROW_RIGHT 			= "WITHTALK_ROW_RIGHT";
	public static final String WITHTALK_ROW_RIGHT_IMAGE 	= "WITHTALK_ROW_RIGHT_IMAGE";
	public static final String WITHTALK_ROW_RIGHT_VIDEO 	= "WITHTALK_ROW_RIGHT_VIDEO";
	public static final String WITHTALK_ROW_RIGHT_VOICE 	= "WITHTALK_ROW_RIGHT_VOICE";
	public static final String WITHTALK_ROW_LEFT 			= "WITHTALK_ROW_LEFT";
	public static final String WITHTALK_ROW_LEFT_IMAGE 	    = "WITHTALK_ROW_LEFT_IMAGE";
	public static final String WITHTALK_ROW_LEFT_VIDEO 	    = "WITHTALK_ROW_LEFT_VIDEO";
	public static final String WITHTALK_ROW_LEFT_VOICE 	    = "WITHTALK_ROW_LEFT_VOICE";
	public static final String WITHTALK_ROW_SYSTEM			= "WITHTALK_ROW_SYSTEM";
}
