/*
 * Holds two string fields named as in WSPrtclWithPOPFileInfoRequest, each starting as an empty
 * string rather than null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;

public class WithPOPFileInfoRequestDataBody {

    @JsonCsv(mType = JsonCsv.MType.value)
    public String msgSeq = "";

    @JsonCsv(mType = JsonCsv.MType.value)
    public String senderSeq = "";
}
