/*
 * String constants naming authentication fields: app code, user ID, FCM token, user PIK, machine
 * key, user token, user data body and login time. Each value equals its constant's name.
 */
package com.mellevan.withsea.protocol;

public class WSPrtclAuth {
    public static final String appCode = "appCode";
    public static final String userID = "userID";
    public static final String fcmToken = "fcmToken";
    public static final String userPIK = "userPIK";
    public static final String machineKey = "machineKey";
    public static final String userToken = "userToken";
    public static final String userDataBody = "userDataBody";
    public static final String loginTime = "loginTime";
}
