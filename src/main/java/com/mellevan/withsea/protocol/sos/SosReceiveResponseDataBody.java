/*
 * Holds senderSeq, sosSeq and recSeq as strings that start empty, the same three identifiers that
 * SosReceiveDataBody carries.
 */
package com.mellevan.withsea.protocol.sos;

import com.mellevan.withsea.protocol.JsonCsv;

public class SosReceiveResponseDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String senderSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sosSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String recSeq = "";
}
