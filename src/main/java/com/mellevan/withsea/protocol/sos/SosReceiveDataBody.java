/*
 * Holds the ten values named like the WSPrtclSosReceive keys, each a JsonCsv value string that
 * starts empty rather than null.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;

public class SosReceiveDataBody {
    /**
     * senderSeq, sosSeq and recSeq have the same names and types as in SosReceiveResponseDataBody,
     * so a reply can take them over directly.
     */
    @JsonCsv(mType = JsonCsv.MType.value)
    public String senderSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sosSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String recSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String senderName = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendDate = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendPlace = "";
    /**
     * Coordinates are held as text, as in SosDataBody, and this class checks neither their format
     * nor their range.
     */
    @JsonCsv(mType = JsonCsv.MType.value)
    public String latitude = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String longitude = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String msgBody = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String activeYN = "";
}
