/*
 * Cancel body with accountSeq and friendSeq, named like the WSPrtclFriendLocationShareCancel keys.
 * Both start as empty strings.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;

public class FriendLocationShareCancelDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String friendSeq;

    public FriendLocationShareCancelDataBody(){
        accountSeq = "";
        friendSeq = "";
    }

}
