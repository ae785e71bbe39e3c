/*
 * Partner server status codes, grouped into nested classes by the field they describe. The
 * constants are compile-time constants, so they are read through the class name with no instance.
 */
package com.mellevan.withsea.type.partner;

public class WSPrtclPartnerServerStatusType {

	/**
	 * The same letter means different things in different groups. "T" is transfer here but
	 * connection failure in AlarmStatus, and "N" is new here but none in AnswerStatus. A code is
	 * only meaningful together with its group.
	 */
	public class CallDiv {
		public static final String  NEW         = "N";  // 신규
		public static final String  TRANSFER    = "T";  // 이관
		public static final String  FINISH      = "F";  // 완료
	}

	public class QuestionStatus {
		public static final String  FINISH      = "F";  // 완료
		public static final String  ING         = "I";  // 진행중
		public static final String  WAIT        = "W";  // 대기
	}

	public class AnswerStatus {
		public static final String  ANSWER      = "A";  // 답변
		public static final String  CANCEL      = "C";  // 취소
		public static final String  NONE        = "N";  // 선택안함
		public static final String  SEND        = "S";  // 발송
	}

	public class AlarmStatus {
		public static final String  ANSWER      = "A";  // 답변
		public static final String  SEND        = "S";  // 발송
		public static final String  TRANSFER    = "T";  // 연결실패
		public static final String  WAIT        = "W";  // 대기
	}

}
