package com.mellevan.withsea.protocol.usage;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

/**
 * Alarm percent and the usage figures of a capaNoti.
 */
public class CapaNotiDataBody {
    @JsonCsv(mType = MType.value)
    public String perCent;
    @JsonCsv(mType = MType.obj)
    public MPSUsageDataBody info;

    public CapaNotiDataBody() {
        perCent = "";
        info = new MPSUsageDataBody();
    }
}
