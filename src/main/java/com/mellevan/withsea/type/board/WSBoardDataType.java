/*
 * String constants naming the two kinds of board data request, read and list.
 */
package com.mellevan.withsea.type.board;

public class WSBoardDataType {
	public static final String READ 	= "read";
	public static final String LIST		= "list";
}
