package com.mellevan.withsea.type.partner;

public class WSPrtclPartnerCallActionType {

	/**
	 * One-letter codes; M is separate from A so that accepting a migrated call is told apart from
	 * a new one.
	 */
	public static final String accept			= "A";	// 수락
	public static final String cancel			= "C";	// 취소
	public static final String wait				= "W";	// 대기
	public static final String migrationAccept	= "M";	// 이전 콜 전환수락

}
