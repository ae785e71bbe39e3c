/*
 * Carries freeSeq and accountSeq as JsonCsv value strings that start empty and are named like the
 * WSPrtclFreeServicesResponse keys.
 */
package com.mellevan.withsea.protocol.services;

import com.mellevan.withsea.protocol.JsonCsv;

public class FreeServicesReceiveDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String freeSeq = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountSeq = "";
}
