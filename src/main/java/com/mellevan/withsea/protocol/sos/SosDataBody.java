/*
 * Holds the values named like the WSPrtclSosSend keys; every field is a JsonCsv value string that
 * starts empty, so latitude and longitude are kept as text rather than numbers.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;

public class SosDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sosReceiver = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String msgBody = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String latitude = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String longitude = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String senderStatus = "";
}
