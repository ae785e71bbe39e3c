package com.mellevan.withsea.protocol.settopboxauth;

/**
 * Keys for set-top box authentication. nationality and vslCode have no note above; alongside them,
 * cCode and vCode also carry nationality and vessel-type codes, so keep the two pairs apart when
 * mapping.
 */
public class WSPrtclSetTopBoxAuth {
//    imoNo	            (String) IMO no
//    inmarsatType                (String) Inmarsat type
//    callsign                (String) Call sign
//    vslPik		    (String) Pik code
//    vCode		            (String) 선종
//    cCode		            (String) 국적
//    vslName		    (String) 선박 명
//    cName		            (String) 국적 명
//    vslType		            (String) 선종 명
//    shipOwner		    (String) 선사명
//    gateWayIP		    (String) 게이트웨이 IP
//    idpPort		    (String) 포트번호

    public final static String imoNo = "imoNo";
    public final static String inmarsatType = "inmarsatType";
    public final static String callsign = "callsign";
    public final static String vslPik = "vslPik";
    public final static String vCode = "vCode";
    public final static String cCode = "cCode";
    public final static String vslName = "vslName";
    public final static String cName = "cName";
    public final static String vslType = "vslType";
    public final static String shipOwner = "shipOwner";
    public final static String gateWayIP = "gateWayIP";
    public final static String idpPort = "idpPort";
    /**
     * Listed without a note, unlike the keys above.
     */
    public final static String nationality = "nationality";
    public final static String vslCode = "vslCode";

}
