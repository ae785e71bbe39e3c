/*
 * Field name sent to the server for an ID check.
 */
package com.mellevan.withsea.protocol.regist;

public class WSPrtclIdCheck {
    //To Server
    public final static String userID = "userID";
}
