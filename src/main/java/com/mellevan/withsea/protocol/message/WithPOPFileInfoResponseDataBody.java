/*
 * Holds five string fields named as the keys in WSPrtclWithPOPFileInfoResponse, each tagged
 * MType.value and each starting as an empty string rather than null, fileNum included.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;

public class WithPOPFileInfoResponseDataBody {

    @JsonCsv(mType = JsonCsv.MType.value)
    public String msgSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fileName = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fileKind = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String status = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fileNum = "";
}
