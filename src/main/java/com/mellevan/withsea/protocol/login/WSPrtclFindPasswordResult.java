/*
 * Single key result for the find-password reply, equal to its name.
 */
package com.mellevan.withsea.protocol.login;

public class WSPrtclFindPasswordResult {
    public static final String result = "result";
}
