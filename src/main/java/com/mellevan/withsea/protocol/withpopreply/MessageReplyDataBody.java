/*
 * Body of one reply: sequence values for the post, the reply and the receiver, plus the writer,
 * place, date, text and addressee, each a plain JsonCsv value.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

/**
 * One reply: the post it belongs to, who wrote it, where and when, and to whom.
 */
public class MessageReplyDataBody {
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String replySeq;
    @JsonCsv(mType = MType.value)
    public String msgReplySeq;
    @JsonCsv(mType = MType.value)
    public String replyAccountSeq;
    @JsonCsv(mType = MType.value)
    public String replyName;
    @JsonCsv(mType = MType.value)
    public String replyPlace;
    @JsonCsv(mType = MType.value)
    public String replyDate;
    @JsonCsv(mType = MType.value)
    public String replyBody;
    @JsonCsv(mType = MType.value)
    public String toAccountSeq;
    @JsonCsv(mType = MType.value)
    public String toPersonName;
    @JsonCsv(mType = MType.value)
    public String replyReceiverSeq;

    /**
     * Every field starts as an empty string, so a freshly built body has no null field before any
     * value is set, and a field never assigned goes out empty.
     */
    public MessageReplyDataBody() {
        msgSeq = "";
        replySeq = "";
        msgReplySeq = "";
        replyAccountSeq = "";
        replyName = "";
        replyPlace = "";
        replyDate = "";
        replyBody = "";
        toAccountSeq = "";
        toPersonName = "";
        replyReceiverSeq = "";
    }
}
