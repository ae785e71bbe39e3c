package com.mellevan.withsea.type.status;

/**
 * 환경설정 키값
 * */
public enum WSStatusTypeEnum {

	/* 계정 정보 */
	accountSeq,
	/**
	 * If name() is used as the key, renaming any constant makes values saved under the old name
	 * unreadable.
	 */
	accountName,
	tab,
	ip_alert_check,
	machineKey,
	appName,
	device,
	placeName,
	place,
	c_ip,
	c_port,
	c_filePort,
	synchro,
	phoneSynchro,
	userid,
	setAlarm,
	setSound,
	setVibe,
	setAlarmMsg,
	save_ip,
	token,
	pik,
	name,
	hide,
	setSmall,
	setPopup,
	photo,
	openguidelast,
	openguidecount,
	openguideYN,
	wipopguidelast,
	wipopguidecount,
	wipopguideYN,
	callcenterguidelast,
	callcenterguidecount,
	callcenterguideYN,
	isCounselorYN,
	setTopBoxAuth,
	/**
	 * This constant has the same name as the MessageType class, so inside this enum the bare name
	 * means the constant.
	 */
	MessageType, // LoginUseService
	Notification,
	LastWitalkDateTime,
	isGpsMark,
	mainReload,
	counselSubTabName,
	counselSubTab,
	isSocketAuthed,
	friendSearchStr,
	email,
	loginType,
	firstMain, //최초 메인 접속
	mapSave,
	fcmToken,
	fcmTokenStatus,

	counselorShipMigrationAlarm,
	connectionStatus,		// 상담사 화면 전환 (위셈, MPS) . 일반유저는 위젬.
	sosGps,
	/**
	 * SosGpsSeq begins with an upper-case letter, unlike sosGps, and keys are case sensitive.
	 */
	SosGpsSeq,

    MpsWorkData,
	connectionLocationType, // 연결장소 타입(해안 , 위항). 일반유저는 위항
	transmissionQuality,    // A:자동 M:MPS만사용 N:인터넷망사용 S: 셋탑만사용
	disconnectViewYN,		// 연결끊김 화면 보여주는 유무.-> 상담사는 연결환경설정화면 보여주고, 일반유저는 연결끊긴화면 보여줌

	permissionQuestion,    // 권한 허가 여부 팝업 띄움 여부
	lastSmsRequestPhone,	// SMS 재발송 요청시 최종적으로 발송한 전화번호

	/**
	 * Stored as numbers: Normal=0, Question=1, Type1=2, Type2=3.
	 */
	actionBarStatus,		// 액션바 상태(메인화면) Normal=0, Question=1, Type1=2, Type2=3
	blackListKey,			// 블랙리스트용 key
	blackListMessage,		// 블랙리스트 알림창 메세지 팝업
	/**
	 * Room sequences are joined with commas, so a single value holds the whole list.
	 */
	callBackedRoomList,		// 콜백 받은 roomSeq List (","로 구분)

	/* 구독, MPS */
	mpsLimitTime,
	mpsSubscriptionYN,
	mpsUseYN,
	loginTime,
	purchaseCompleteYN,
	subscriptionStartTime,

	/* 계정 검증, 미인증 계정 */
	isCertification,
	freeServiceShowYN,
	clickIntoConnSetCnt,
	certificationMessageNotViewTime,

	/* MPS */
	mpsUsageAlarmYN,
	/**
	 * Holds a percentage, used together with mpsUsageAlarmYN.
	 */
	mpsUsageAlarmPercent,
	mpsUsageOverYN,
	mpsUsageCheckedTime,
	mpsUsageCheckedTimeLast,

	mpsUdpCheckStep,
	mpsLastUdpCheckTime,

	/* 위셈 이전에 구독 있었는지 */
	prevBuyYN,

	/* 유입코드 */
	agentCode,
	memberCode,

	//최초 위스앱 설치
	needReInstall,

	//로컬 sms발송 이후 서버 encSeq를 가져온 시간(동기화기능)
	smsSendTimeLast,

    /* hot fix 이메일 */
	emailHotFix
}
