/*
 * Field names received from the server after registration, including a success flag, a failure
 * reason and a token.
 */
package com.mellevan.withsea.protocol.regist;

public class WSPrtclRegistResult {
    //From Server

    public final static String isSuccessYN = "isSuccessYN";
    public final static String id = "id";
    public final static String name = "name";
    public final static String accountName = "accountName";
    /**
     * accountSeq uses the same string as in WSPrtclProfile.
     */
    public final static String accountSeq = "accountSeq";
    public final static String failReason = "failReason";

    public final static String token = "token";
}
