/*
 * Registration request field names in two comment-separated groups. Both groups are ordinary
 * public constants whose values equal their identifiers.
 */
package com.mellevan.withsea.protocol.regist;

public class WSPrtclRegist {
    /** Request */
    public static final String id = "id";
    public static final String name = "name";
    public static final String accountName = "accountName";
    public static final String gender = "gender";
    public static final String birth = "birth";
    public static final String email = "email";
    public static final String password = "password";
    /**
     * phoneNation and phone share their strings with WSPrtclProfile.
     */
    public static final String phoneNation = "phoneNation";
    public static final String phone = "phone";
    public static final String machineKey = "machineKey";
    public static final String language = "language";

    /** 생각해볼 */
    public static final String phoneNumbers = "phoneNumbers";
    /**
     * profileMessage has an uppercase M, unlike the profilemessage key in the partner classes.
     */
    public static final String profileMessage = "profileMessage";
    public static final String photo = "photo";
    public static final String userKeyType = "userKeyType";

}
