package com.mellevan.withsea.protocol.services;

/**
 * Reply keys pairing a free-service seq with an account.
 */
public class WSPrtclFreeServicesResponse {
//    freeSeq 	        (String) free seq
//    accountSeq		            (String) accountseq

    public final static String freeSeq = "freeSeq";
    public final static String accountSeq = "accountSeq";
}
