/*
 * Body of the callback data response, giving a room and a message type plus a list of detail
 * entries.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.ListType;

import java.util.ArrayList;

public class CallBackDataResponseDataBody {
    /**
     * The list is tagged MType.list, and ListType names the element class. The constructor does
     * not create the list, so it stays null until one is assigned.
     */
    @JsonCsv(mType = MType.list)
    @ListType(lType = CallBackDataResponseDataDetailBody.class)
    public ArrayList<CallBackDataResponseDataDetailBody> detail;
    @JsonCsv(mType = MType.value)
    public String roomSeq;
    @JsonCsv(mType = MType.value)
    public String msgType;

    public CallBackDataResponseDataBody() {
        roomSeq = "";
        msgType = "";
    }
}
