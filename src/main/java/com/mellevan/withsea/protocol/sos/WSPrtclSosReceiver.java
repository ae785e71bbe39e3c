package com.mellevan.withsea.protocol.sos;

/**
 * Single key naming the SOS recipient's account seq.
 */
public class WSPrtclSosReceiver {
//    sosReceiver    		        (String) 수신자 accountseq
    public final static String sosReceiver = "sosReceiver";
}
