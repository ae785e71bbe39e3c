/*
 * Request body with accountSeq, friendSeq and sendDate, the same names as the
 * WSPrtclFriendLocationShareRequest keys. Each starts as an empty string.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;

public class FriendLocationShareRequestDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String friendSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendDate;

    public FriendLocationShareRequestDataBody() {
        accountSeq = "";
        friendSeq = "";
        sendDate = "";
    }
}
