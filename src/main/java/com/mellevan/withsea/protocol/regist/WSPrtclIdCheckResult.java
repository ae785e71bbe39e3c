/*
 * Field name received from the server for an ID check: checkType.
 */
package com.mellevan.withsea.protocol.regist;

public class WSPrtclIdCheckResult {
    //From Server
    public final static String checkType = "checkType";
}
