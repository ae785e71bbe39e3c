/*
 * Lowercase board category codes, one for FAQ and one for notice.
 */
package com.mellevan.withsea.type.board;

public class WSBoardType {
	public static final String FAQ 		= "faq";
	public static final String NOTICE 	= "notice";
}
