/*
 * Defines work-type keys as public static final String fields, with no methods or instance state.
 * Many keys form families around a shared stem: request and response pairs, 'Cb' or 'msgcb'
 * callback variants, 'Last' variants, and group copies marked by a leading 'g'. Checked one by
 * one, no two values in this class are equal, but three repeat values of WSWebWorkType. Many
 * values are prefixes of others, so matching has to compare whole strings, and String.equals is
 * case-sensitive.
 */
package com.mellevan.withsea.type;

public class WSWorkType {

    /**
     * Equal in text to WSWebWorkType.Login. As interned literals the two are the same String
     * object, so equals cannot show which class a received 'login' came from.
     */
    public static final String LOGIN = "login";
    public static final String AUTH = "auth";
    public static final String REGIST = "regist";
    public static final String REGIST_SUCCESS = "regSuccess";
    public static final String REGIST_FAIL = "regFail";
    /**
     * 'message', 'messageR' and 'messageRR' are prefixes of one another. Only an exact comparison
     * separates these three keys, because startsWith("message") matches all of them.
     */
    public static final String MESSAGE_RCVR = "messageRR";

    public static final String LOGINRESULT = "loginResult";
    public static final String FIND_PASSWORD = "findPassword";
    public static final String MODIFY = "modify";
    public static final String MODIFY_PASSWORD = "modifyPassword";
    /**
     * The identifier and the value differ here: the text is 'requestCertNo', identical to
     * WSWebWorkType.RequestCertNo.
     */
    public static final String REQUEST_CERTIFICATION = "requestCertNo";
    public static final String COUNSELOR_CERTIFICATION = "counselorCertification";
    /**
     * The value starts with a capital 'I', unlike the camelCase keys around it. It is unrelated to
     * WSWebWorkType.IdDupCheck ('idDupCheck').
     */
    public static final String IDCHECK = "IdCheck";
    public static final String REGIST_AVAILABILITY = "registAvailability";
    /**
     * Identifier and text diverge here and in FRIEND_RELOAD below, whose value is 'friendInfo'. A
     * lookup by text must use the value, not the field name.
     */
    public static final String TOKENCHECK = "tokenChkResult";
    public static final String ADD_FRIEND = "addFriend";
    public static final String ADD_FRIEND_RESULT = "addFriendResult";
    public static final String ADD_FRIEND_COMPLETE = "addFriendComplete";
    public static final String ADD_FRIEND_NOID = "addFriendNoId";
    public static final String FRIEND_RELOAD = "friendInfo";
    public static final String PROFILE_REQUEST = "profileRequest";
    public static final String PROFILE_PHOTO = "profilePhoto";
    public static final String FRIEND_STATUS_SYNC = "friendStatusSync";
    public static final String ADD_FRIEND_BY_PHONENUMBER_REQUEST = "addFriendByPhoneNumberRequest";
    /**
     * The request value starts lowercase and this response value starts with 'A'. Appending
     * 'Response' to the request's stem gives 'addFriendByPhoneNumberResponse', which does not
     * equal this.
     */
    public static final String ADD_FRIEND_BY_PHONENUMBER_RESPONSE = "AddFriendByPhoneNumberResponse";

    public static final String VESSEL_GPS_REQUEST = "vesselGPSRequest";
    public static final String VESSEL_GPS_RESPONSE = "vesselGPSResponse";
    public static final String CALL_STATUS_RECEIVE = "callStatusReceive";
    /**
     * The six location-share identifiers spell LOACTION while their values spell Location. A text
     * search for one spelling finds only the fields or only the values.
     */
    public static final String FRIEND_LOACTION_SHARE_REQUEST = "friendLocationShareRequest";
    public static final String FRIEND_LOACTION_SHARE_RESPONSE = "friendLocationShareResponse";
    public static final String FRIEND_LOACTION_SHARE_MSG = "friendLocationShareMsg";
    public static final String FRIEND_LOACTION_SHARE_MSG_RESPONSE = "friendLocationShareMsgResponse";
    public static final String FRIEND_LOACTION_SHARE_CANCEL = "friendLocationShareCancel";
    public static final String FRIEND_LOACTION_SHARE_CANCEL_RESPONSE = "friendLocationShareCancelResponse";
    public static final String CALL_MIGRATION_CANCEL = "callMigrationCancel";

    /**
     * WITHTALK_IN and WITHTALK_OUT each come in three forms, base, 'Cb' and 'Response', which
     * differ only by suffix. 'withTalkIn' is a prefix of both of its variants.
     */
    public static final String WITHTALK_IN = "withTalkIn";
    public static final String WITHTALK_IN_CB = "withTalkInCb";
    public static final String WITHTALK_IN_RESPONSE = "withTalkInResponse";
    public static final String WITHTALK_OUT = "withTalkOut";
    public static final String WITHTALK_OUT_CB = "withTalkOutCb";
    public static final String WITHTALK_OUT_RESPONSE = "withTalkOutResponse";
    /**
     * These five values and COUNSELOR_CERTIFICATION all start with 'counselorCertification', so
     * only exact matching separates them.
     */
    public static final String COUNSELOR_CERTIFICATION_CONFIRM = "counselorCertificationConfirm";
    public static final String COUNSELOR_CERTIFICATION_CONFIRM_RESPONSE = "counselorCertificationConfirmResponse";
    public static final String COUNSELOR_CERTIFICATION_RESULT = "counselorCertificationResult";
    public static final String COUNSELOR_CERTIFICATION_RESULT_RESPONSE = "counselorCertificationResultResponse";
    public static final String COUNSELOR_CERTIFICATION_RESPONSE = "counselorCertificationResponse";
    public static final String WITHTALK_FILE_SEND = "withTalkFileSend";
    public static final String WITHTALK_FILE_READY = "withTalkFileReady";
    public static final String WITHTALK_FILE_DONE = "withTalkFileDone";
    public static final String WITHTALK_FILE_ING = "withTalkFileIng";

    public static final String VOLUME_DATA_REQUEST = "volumeDataRequest";
    public static final String VOLUME_DATA_RESPONSE = "volumeDataResponse";

    /**
     * 'msgcb' is a prefix of 'msgcblast', 'msgcbR', 'msgcbDelivery' and the four 'msgcbDat' keys
     * further down. It is also a substring of the group 'gmsgcb' keys, so contains or startsWith
     * checks on it over-match.
     */
    public static final String MSG_CALLBACK = "msgcb";
    public static final String MSG_CALLBACK_LAST = "msgcblast";
    public static final String MSG_FILE_REQUEST = "msgFileRequest";
    public static final String MSG_FILE_RESPONSE = "msgFileResponse";
    public static final String MSG_VIDEO_FILE_RESPONSE = "msgVideoFileResponse";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_R = "messageR";
    public static final String GPS_LOCATION_INFO_SEND = "gpsLocationInfoSend";
    public static final String USAGE_REQUEST = "usageRequest";
    public static final String USAGE_LOCAL_REQUEST = "usageLocalRequest";
    public static final String USAGE_RESPONSE = "usageResponse";
    public static final String FILE_SEND = "fileSend";

    /**
     * No matching request constant exists in this class. The nearest web key,
     * WSWebWorkType.FreeProvision, has the different text 'freeProvision'.
     */
    public static final String FREE_SERVICE_RESPONSE = "freeServiceResponse";

    public static final String SELF_DIAGNOSIS = "selfDiagnosis";
    public static final String SELF_DIAGNOSIS_RESPONSE = "selfDiagnosisResponse";

    public static final String RECOMMEND_FRIEND_REQUEST = "recommendFriendRequest";
    public static final String RECOMMEND_FRIEND_RESPONSE = "recommendFriendResponse";
    public static final String INVITE_FRIEND_REQUEST = "inviteFriendRequest";
    public static final String INVITE_FRIEND_RESPONSE = "inviteFriendResponse";
    public static final String BOUNDARY_FRIEND = "boundaryFriend";
    public static final String BOUNDARY_FRIEND_REQUEST = "boundaryFriendRequest";
    public static final String BOUNDARY_FRIEND_RESPONSE = "boundaryFriendResponse";
    public static final String BOARD_REQUEST = "boardRequest";
    public static final String BOARD_RESPONSE = "boardResponse";
    public static final String BOARD_RESPONSE_LIST = "boardResponseList";

    public static final String SMS_SEND = "smsSend";
    public static final String SMS_SEND_RESPONSE = "smsSendResponse";
    public static final String SMS_SEND_CONFIRM = "smsSendConfirm";
    public static final String SMS_SEND_CONFIRM_RESPONSE = "smsSendConfirmResponse";

    public static final String CONNECTION_CHECK = "connectionCheck";
    public static final String BUG_REPORT = "bugReport";
    public static final String BUG_REPORT_RECEIVE = "bugReportReceive";

    /**
     * 'profile' is a prefix of 'profileRequest' and 'profilePhoto' above, so those keys must be
     * matched whole.
     */
    public static final String PROFILE = "profile";

    /**
     * All seven counselor call values share the stem 'counselorCall'. 'counselorCallMigration' is
     * also a prefix of 'counselorCallMigrationAcceptDelivery'.
     */
    public static final String COUNSELOR_CALL = "counselorCall";
    public static final String COUNSELOR_CALL_MIGRATION = "counselorCallMigration";
    public static final String COUNSELOR_CALL_MIGRATION_ACCEPT_DELIVERY = "counselorCallMigrationAcceptDelivery";
    public static final String COUNSELOR_CALL_COMPLETE = "counselorCallComplete";
    public static final String COUNSELOR_CALL_ACCEPT_DELIVERY = "counselorCallAcceptDelivery";
    public static final String COUNSELOR_CALL_ACTION_REQUEST = "counselorCallActionRequest";
    public static final String COUNSELOR_CALL_ACTION_RESPONSE = "counselorCallActionResponse";

    public static final String MSG_CB_RESPONSE = "msgcbR";
    public static final String MSG_CB_DELIVERY = "msgcbDelivery";
    /**
     * The value is 'PIKInfo', with a leading capital, and it does not contain the identifier's
     * word RECEIVE.
     */
    public static final String RECEIVE_PIKINFO = "PIKInfo";

    public static final String VERSION_REQUEST = "versionRequest";
    public static final String VERSION_RESPONSE = "versionResponse";

    public static final String APP_FILE_RECEIVE_READY = "appFileReceiveReady";
    public static final String APP_FILE_RECEIVE_LENGTH = "appFileReceiveLength";
    public static final String APP_FILE_RECEIVE = "appFileReceive";

    public static final String CLAUSE_INFO_REQUEST = "clauseInfoRequest";
    public static final String CLAUSE_INFO_RESPONSE = "clauseInfoResponse";

    public static final String COUNSELING_INFO = "counselingInfo";
    public static final String OLD_COUNSELOR_INFO = "oldCounselorInfo";

    public static final String EXIT_REQUEST = "exitRequest";
    public static final String EXIT_RESPONSE = "exitResponse";
    public static final String USAGE_SHORE_DONE = "usageShoreDone";
    public static final String VESSEL_HELPER_REQUEST = "vesselHelperRequest";
    public static final String VESSEL_HELPER_RESPONSE = "vesselHelperResponse";

    public static final String FIND_PASSWORD_RESPONSE = "findPasswordResponse";
    public static final String CAPA_NOTI = "capaNoti";

    public static final String ING_WITHTALK_MSG_REQUEST = "ingWithTalkMsgRequest";
    public static final String ING_WITHTALK_MSG_RESPONSE = "ingWithTalkMsgResponse";
    public static final String ING_WITHPOP_MSG_REQUEST = "ingWithPopMsgRequest";
    public static final String ING_WITHPOP_MSG_RESPONSE = "ingWithPopMsgResponse";
    public static final String FILE_SYNC_REQUEST = "fileSyncRequest";
    /**
     * Of the four SOS keys, 'sosRcv' is a prefix of 'sosRcvResponse'. 'sosReceiver' and 'sosSend'
     * share only 'sos' with them.
     */
    public static final String SOS_RCV = "sosRcv";
    public static final String SOS_RCV_RESPONSE = "sosRcvResponse";
    public static final String SOS_RECEIVER = "sosReceiver";
    public static final String SOS_SEND = "sosSend";
    public static final String FILE_SYNC_RESPONSE = "fileSyncResponse";
    public static final String FILE_SYNC_COMPLETE = "fileSyncComplete";
    public static final String FILE_SYNC_ABNORMAL = "fileSyncAbnormal";

    public static final String VESSEL_PROFILE_REQUEST = "vesselProfileRequest";
    public static final String VESSEL_SAFETY_REQUEST = "vesselSafetyRequest";
    public static final String VESSEL_SAFETY_RESPONSE = "vesselSafetyResponse";

    /**
     * This value ends in upper-case 'CB', WITHTALK_IN_CB and WITHTALK_OUT_CB end in 'Cb', and
     * PARTNER_FOLLOW_MSG_CALLBACK spells 'CallBack'. Case-sensitive matching treats these suffixes
     * as different text.
     */
    public static final String FRIEND_LOACTION_SHARE_MSG_CB = "friendLocationShareMsgCB";
    public static final String ADD_PARTNER_FRIEND = "addPartnerFriend";
    public static final String PARTNER_FOLLOW_MSG = "partnerFollowMsg";
    public static final String PARTNER_FOLLOW_MSG_ACCEPT = "partnerFollowMsgAccept";
    public static final String PARTNER_FOLLOW_MSG_CALLBACK = "partnerFollowMsgCallBack";
    public static final String PARTNER_ROOM_EXIT = "partnerRoomExit";
    public static final String BILLING_CHECK_REQUEST = "billingCheckRequest";
    public static final String BILLING_CHECK_RESPONSE = "billingCheckResponse";
    /**
     * The capitalisation of POP varies: 'withPOP' here and in the file-info keys, 'WithPop' in the
     * 'ing' keys.
     */
    public static final String WITHPOP_REPLY = "withPOPReply";
    public static final String WITHPOP_REPLY_RESPONSE = "withPOPReplyResponse";
    public static final String MEMBER_SOCKET_DISCONNECT = "memberSocketDisconnect";
    public static final String ING_WITHPOP_REPLY_REQUEST = "ingWithPopReplyRequest";
    public static final String ING_WITHPOP_REPLY_RESPONSE = "ingWithPopReplyResponse";

    public static final String REQUEST_CS_SERVICE_TERMINATE = "requestCSServiceTerminate";

    /**
     * The connection and IMO dup-check responses end in 'Rsponse' in both identifier and value. A
     * response key built by appending 'Response' to a request stem would therefore not equal them.
     */
    public static final String SETTOPBOX_AUTH_INFO = "setTopBoxAuthInfo";
    public static final String SETTOPBOX_AUTH_INFO_RESPONSE = "setTopBoxAuthInfoResponse";
    public static final String SETTOPBOX_AUTH_CODE_REQUEST = "setTopBoxAuthCodeRequest";
    public static final String SETTOPBOX_AUTH_CODE_RESPONSE = "setTopBoxAuthCodeResponse";
    public static final String SETTOPBOX_AUTH_CONECTION_REQUEST = "setTopBoxAuthConectionRequest";
    public static final String SETTOPBOX_AUTH_CONECTION_RSPONSE = "setTopBoxAuthConectionRsponse";
    public static final String SETTOPBOX_AUTH_IMODUPCHECK_REQUEST = "setTopBoxAuthIMODupCheckRequest";
    public static final String SETTOPBOX_AUTH_IMODUPCHECK_RSPONSE = "setTopBoxAuthIMODupCheckRsponse";
    public static final String SETTOPBOX_AUTH_FAILURE = "setTopBoxAuthFailure";

    /**
     * Group message keys add a leading 'g' to a one-to-one key. For example, 'msgcb' becomes
     * 'gmsgcb', 'msgcbDatReq' becomes 'gmsgcbDatReq', 'msgcbDelivery' becomes 'gmsgcbDelivery' and
     * 'messageRR' becomes 'gmessageRR'.
     */
    public static final String GRP_MSG_CALLBACK = "gmsgcb";
    /**
     * Identifier and value both spell 'Witalk', not the 'withTalk' used by other keys, so a search
     * for 'withTalk' misses this pair.
     */
    public static final String MAX_WITALK_MSGSEQ_REQUEST = "maxWitalkMsgseqRequest";
    public static final String MAX_WITALK_MSGSEQ_RESPONSE = "maxWitalkMsgseqResponse";

    /**
     * 'Dat', 'Req' and 'Rep' are abbreviated in the values only. Each 'Last' variant extends its
     * non-last text, so 'msgcbDatReq' plus 'Last' gives 'msgcbDatReqLast'.
     */
    public static final String MSG_CB_DATA_REQUEST = "msgcbDatReq";
    public static final String MSG_CB_DATA_RESPONSE = "msgcbDatRep";
    public static final String MSG_CB_DATA_REQUEST_LAST = "msgcbDatReqLast";
    public static final String MSG_CB_DATA_RESPONSE_LAST = "msgcbDatRepLast";

    public static final String GRP_MSG_CB_DATA_REQUEST = "gmsgcbDatReq";
    public static final String GRP_MSG_CB_DATA_RESPONSE = "gmsgcbDatRep";
    public static final String GRP_MSG_CB_DELIVERY = "gmsgcbDelivery";
    public static final String GRP_MSG_RCVR = "gmessageRR";
    /**
     * 'oldFriendRequest' differs from WSWebWorkType.OldFriendRequestChange
     * ('oldFriendRequestChange'), of which it is a prefix.
     */
    public static final String OLD_FRIEND_REQUEST = "oldFriendRequest";
    public static final String OLD_FRIEND_RESPONSE = "oldFriendResponse";

    //그룹톡 입퇴장
    public static final String WITHTALK_GROUPROOM = "withTalkGroupRoom";
    /**
     * 'withTalkGroupRoom' is a prefix of all four in/out and check values below it.
     */
    public static final String WITHTALK_GROUPROOM_IN_OUT ="withTalkGroupRoomInOut";
    public static final String WITHTALK_GROUPROOM_IN_OUT_RESPONSE ="withTalkGroupRoomInOutResponse";
    public static final String WITHTALK_GROUPROOM_CHECK = "withTalkGroupRoomCheck";
    public static final String WITHTALK_GROUPROOM_CHECK_RESPONSE = "withTalkGroupRoomCheckResponse";

    public static final String WITHPOP_FILEINFO_REQUEST = "withPOPFileInfoRequest";
    public static final String WITHPOP_FILEINFO_RESPONSE = "withPOPFileInfoResponse";
    public static final String WITHPOP_FILESTATUS_REQUEST = "withPOPFileStatusRequest";
    /**
     * Appending 'Response' to the request value gives 'withPOPFileStatusResponse', which is not
     * this text, 'withPOPFileStatusReseponse'. The identifier spells RESPONESE, a third form.
     */
    public static final String WITHPOP_FILESTATUS_RESPONESE = "withPOPFileStatusReseponse";

    /**
     * This key stands alone: no request, response or callback variant of 'userPoint' is defined in
     * this class.
     */
    public static final String USER_POINT = "userPoint";

    /**
     * The value starts with 'g' like the group message keys, but it is not formed by adding 'g' to
     * another key here, since 'rpJoinerRefresh' is not defined.
     */
    public static final String GRP_JOINER_REFRESH = "grpJoinerRefresh";

}
