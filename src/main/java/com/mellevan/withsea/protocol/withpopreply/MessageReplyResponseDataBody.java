/*
 * Body of a reply acknowledgement: post and reply sequence values, the writer's account sequence
 * and the reply date, all plain JsonCsv values.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

/**
 * The reply acknowledged: post, reply, writer and date.
 */
public class MessageReplyResponseDataBody {
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String replySeq;
    @JsonCsv(mType = MType.value)
    public String replyAccountSeq;
    @JsonCsv(mType = MType.value)
    public String replyDate;

    /**
     * All four fields start as empty strings, so an unfilled body carries no nulls.
     */
    public MessageReplyResponseDataBody() {
        msgSeq = "";
        replySeq = "";
        replyAccountSeq = "";
        replyDate = "";
    }
}
