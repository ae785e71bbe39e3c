/*
 * Key names for a response's value, message and type fields.
 */
package com.mellevan.withsea.protocol;

public class WSPrtclResponse {
    public static final String value = "value";
    public static final String message = "message";
    public static final String type = "type";
}
