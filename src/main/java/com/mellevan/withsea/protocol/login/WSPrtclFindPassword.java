/*
 * Single key userID for the find-password request, equal to its name.
 */
package com.mellevan.withsea.protocol.login;

public class WSPrtclFindPassword {
    public static final String userID = "userID";
}
