/*
 * Key names for sending a file: file key, device id, token, file kind, name and size; fileKind and
 * fileSize repeat strings used by the receive classes.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileSend {
    public final static String fileKey = "fileKey";
    public final static String deviceId = "deviceId";
    public final static String token = "token";
    public final static String fileKind = "fileKind";
    public final static String fileName = "fileName";
    public final static String fileSize = "fileSize";
}
