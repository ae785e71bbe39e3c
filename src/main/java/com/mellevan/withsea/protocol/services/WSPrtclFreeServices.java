package com.mellevan.withsea.protocol.services;

/**
 * Keys for a free-service event; startDate and endDate are present here but not described in the
 * notes above. The English-language title_eng and contents_eng fields of the body class have no
 * key in this class.
 */
public class WSPrtclFreeServices {
//    freeSeq     		(String) 이벤트 seq
//    title		            (String) 이벤트 제목
//    contents            (String) 컨텐츠
    public final static String freeSeq = "freeSeq";
    public final static String title = "title";
    public final static String contents = "contents";
    public final static String startDate = "startDate";
    public final static String endDate = "endDate";

}
