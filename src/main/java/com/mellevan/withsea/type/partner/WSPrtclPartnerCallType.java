/*
 * Single-letter call kind codes. N and M appear elsewhere with other meanings.
 */
package com.mellevan.withsea.type.partner;

public class WSPrtclPartnerCallType {

	public static final String NORMAL			= "N"; //신규콜
	public static final String MIGRATION		= "M"; // 전환콜
}
