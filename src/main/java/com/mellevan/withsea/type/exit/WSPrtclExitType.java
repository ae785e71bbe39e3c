package com.mellevan.withsea.type.exit;

/**
 * 출항 타입
 * */
public class WSPrtclExitType {
	/**
	 * Values are compared as exact, case-sensitive strings, so the camel case in onShip and
	 * onSubscription must be kept.
	 */
	public static final String SUCCESS 			= "success";
	public static final String FAIL 			= "fail";
	public static final String ONSHIP 			= "onShip";		/* 선박에서 출항 */
	public static final String ONSUBSCRIPTION	= "onSubscription"; /* 구독후 약관동의 하지 않아서 */
}
