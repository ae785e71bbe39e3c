/*
 * Login request keys userID, password and machineKey, each value equal to its own name.
 */
package com.mellevan.withsea.protocol.login;

public class WSPrtclLogin {
    public static final String userID = "userID";
    public static final String password = "password";
    //기기의 고유값(UUID)
    public static final String machineKey = "machineKey";

}
