/*
 * Lazily created single instance holding one friend sequence string in memory; it is empty until
 * setLastRequestFriendSeq is called.
 */
package com.mellevan.withsea.friend;

import com.mellevan.withsea.exception.WSException;

public class FriendRefreshRequestTmpStore {
    private static FriendRefreshRequestTmpStore singleObj;
    private String lastRequestFriendSeq;

    private FriendRefreshRequestTmpStore() {
        lastRequestFriendSeq = "";
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static FriendRefreshRequestTmpStore getInstance() throws WSException {
        try {
            if (singleObj == null)
                singleObj = new FriendRefreshRequestTmpStore();
        } catch (Exception e) {
            throw new WSException(e);
        }
        return singleObj;
    }

    public void setLastRequestFriendSeq(String friendSeq) {
        lastRequestFriendSeq = friendSeq;
    }

    public String getLastRequestFriendSeq() {
        return lastRequestFriendSeq;
    }
}
