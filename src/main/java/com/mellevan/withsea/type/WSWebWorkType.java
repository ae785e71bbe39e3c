/*
 * Holds camelCase String keys as public static final fields, with no methods or state and grouped
 * only by blank lines. Each is initialised from a literal, which makes it a compile-time constant.
 * The Java compiler copies that text into every class that reads it, so an edited value reaches
 * only classes recompiled after the edit.
 */
package com.mellevan.withsea.type;

public class WSWebWorkType {
    public static final String NotReceiveData = "notReceiveData";
    public static final String ProductItem = "productItem";
    public static final String FreeProvision = "freeProvision";
    public static final String PartnerData = "partnerData";
    /**
     * 'partnerDataV2' is a separate key, not a version flag on 'partnerData'. Only an exact
     * comparison keeps them apart, since startsWith("partnerData") is true for both.
     */
    public static final String PartnerDataV2 = "partnerDataV2";
    public static final String CounselorData = "counselorData";
    public static final String CallAction = "callAction";
    public static final String CheckCertNo = "checkCertNo";
    /**
     * Same text as WSWorkType.REQUEST_CERTIFICATION, so equals cannot tell the two constants
     * apart.
     */
    public static final String RequestCertNo = "requestCertNo";
    /**
     * Same text as WSWorkType.LOGIN, just as Regist below equals WSWorkType.REGIST.
     */
    public static final String Login = "login";
    public static final String AWSS3UrlForPartner = "AWSS3UrlForPartner";
    public static final String GpsInfo = "gpsInfo";
    public static final String FcmTokenUpdate = "fcmTokenUpdate";
    public static final String FriendRequestAll = "friendRequestAll";
    public static final String FriendRequestAllVessel = "friendRequestAllVessel";
    public static final String MemberCode = "memberCode";
    public static final String MemberInfoModify = "memberInfoModify";
    public static final String MemberCertInfoModify = "memberCertInfoModify";
    public static final String PrevLoginCheck = "prevLoginCheck";
    public static final String ServiceList = "serviceList";
    public static final String ServiceUseAdd = "serviceUseAdd";
    public static final String CounselMigrate = "counselMigrate";
    public static final String CounselComplete = "counselComplete";
    public static final String KtCPNRequest = "ktCPNRequest";
    public static final String AgentCodeRequest = "agentCodeRequest";
    public static final String MailDupCheck = "mailDupCheck";
    public static final String IdDupCheck = "idDupCheck";
    public static final String PurchaseInfo = "purchaseInfo";
    public static final String PurchaseRequest = "purchaseRequest";
    public static final String PurchaseHistory = "purchaseHistory";
    public static final String PurchaseUse = "purchaseUse";
    public static final String Regist = "regist";
    /**
     * These two values, like AWSS3UrlForPartner and MPSUsageInfo, begin with a capital letter.
     * String.equals is case-sensitive, so 'mayBeFriendList' would not match.
     */
    public static final String MayBeFriendList = "MayBeFriendList";
    public static final String MayBeFriendWord = "MayBeFriendWord";

    public static final String CouponRefresh = "couponRefresh";
    public static final String RefreshFriendFromReceive = "refreshFriendFromReceive";
    public static final String RefreshFriendProfile = "refreshFriendProfile";

    public static final String MPSUsageInfo = "MPSUsageInfo";

    public static final String OldFriendRequestChange = "oldFriendRequestChange";
    public static final String ExitRoom = "exitRoom";

    public static final String CounselorVesselMigration = "counselorVesselMigration";
    public static final String CounselMigrateCancel = "counselMigrateCancel";

    public static final String EmailHotFix = "emailHotFix";
}
