package com.mellevan.withsea.type.message;

	/*
		콘텐츠 업로드 정보
		*type
		WithTalk : 타이핑, 현재 읽은 채팅 IDX
		WithPop : 활성화 안시키면 신규 알림이 안옴
		*/

public class MessageType {
	/**
	 * Values match the constant names exactly and are case sensitive.
	 */
	public static final String WithTalk 		= "WithTalk";
	public static final String WithPop 			= "WithPop";
	public static final String LocationShare 	= "LocationShare";
}
