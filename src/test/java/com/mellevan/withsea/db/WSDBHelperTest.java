/*
 * Builds the database through WSDBHelperProxy and checks three things: the version it opened at,
 * the seeded language codes, and a round trip of one friend row through FriendModel's insert and
 * list calls.
 */
package com.mellevan.withsea.db;

import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "MMSC" database built from the raw create files: it opens at the current version, holds the
 * seeded codes, and a friend stored by FriendModel comes back in FriendModel's list.
 */
@RunWith(RobolectricTestRunner.class)
public class WSDBHelperTest {

    @Test
    public void freshDatabaseStoresAndListsAFriend() throws Exception {
        // The second argument is the version the helper opens at; the next assertion requires the
        // opened database to report that same number.
        WSDBHelperProxy proxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
        assertEquals(WSDBHelperProxy.CURRENT_VERSION, proxy.getReadableDatabase().getVersion());
        assertEquals(3, WSUtil.getArrayByCodeKind("language").size());

        // Sets the current account to the same sequence as the friend's ACCOUNTSEQ below, so the
        // stored row and the status value agree on the owner.
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "100");
        FriendModel friend = new FriendModel();
        friend.setACCOUNTSEQ("100");
        friend.setFRIENDSEQ("200");
        friend.setNAME("Friend");
        friend.setNICKNAME("Nick");
        friend.setSTATUS(FriendModel.NORMAL);
        friend.setISFAVORITE("N");
        friend.setISNEW("N");
        FriendModel.inputFriend(friend);

        List<FriendModel> list = FriendModel.getFriendList(FriendModel.NORMAL);
        FriendModel found = null;
        // The list may hold other rows, so the loop finds the friend by FRIENDSEQ instead of by
        // position; if several rows match, the last one wins.
        for (FriendModel fm : list) {
            if ("200".equals(fm.getFRIENDSEQ())) found = fm;
        }
        assertTrue("friend 200 not listed", found != null);
        assertEquals("Nick", found.getNICKNAME());
        assertEquals("Friend", found.getNAME());
    }
}
