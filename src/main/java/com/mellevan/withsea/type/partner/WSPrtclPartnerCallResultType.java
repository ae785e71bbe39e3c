package com.mellevan.withsea.type.partner;

public class WSPrtclPartnerCallResultType {

	/**
	 * Only A and P are defined.
	 */
	public static final String ACCEPTOK		= "A"; //수락가능
	public static final String PROCESSEDCALL = "P"; //해당콜 처리된 콜 (다른 상담사가 받관나 이관받은 콜
}
