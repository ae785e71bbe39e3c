package com.mellevan.withsea.type.message;

public class MessageSendType {
	/**
	 * Codes are two-digit strings in rising order of progress, from 00 to 03.
	 */
	public static final String sendWait 	= "00";	//대기
	public static final String sendDone 	= "01";	//발송완료
	public static final String cbWait 		= "02";	//수신확인 대기
	public static final String cbDone 		= "03";	//수신확인 완료
}
