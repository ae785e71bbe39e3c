/*
 * Body of the reply-state request, holding the post and reply sequence values as plain JsonCsv
 * values.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

/**
 * The post and reply asked about.
 */
public class IngWithPopReplyRquestDataBody {
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String replySeq;

    /**
     * Both start as empty strings, so an unset body holds no nulls.
     */
    public IngWithPopReplyRquestDataBody() {
        msgSeq = "";
        replySeq = "";
    }
}
