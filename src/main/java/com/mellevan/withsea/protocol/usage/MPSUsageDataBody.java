package com.mellevan.withsea.protocol.usage;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

/**
 * Premium usage figures: the HTTP MPSUsageInfo answer and the info part of a capaNoti body.
 */
public class MPSUsageDataBody {
    @JsonCsv(mType = MType.value)
    public String usageTotal;
    @JsonCsv(mType = MType.value)
    public String limitTotal;
    @JsonCsv(mType = MType.value)
    public String usePercent;
    @JsonCsv(mType = MType.value)
    public String timeStamp;

    public MPSUsageDataBody() {
        usageTotal = "";
        limitTotal = "";
        usePercent = "";
        timeStamp = "";
    }
}
