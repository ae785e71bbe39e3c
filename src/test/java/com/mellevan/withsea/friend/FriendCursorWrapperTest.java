package com.mellevan.withsea.friend;

import android.database.MatrixCursor;

import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.withtalkroom.WithTalkRoomInviteFriendComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Searching and ordering friends by nickname. */
@RunWith(RobolectricTestRunner.class)
public class FriendCursorWrapperTest {

    private static List<String> search(String filter) throws Exception {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "NICKNAME"});
        String[] names = {"한글바다", "Sea Lion", "홍길동", "seaman", "Captain"};
        for (int i = 0; i < names.length; i++) c.addRow(new Object[]{i, names[i]});
        FriendCursorWrapper w = new FriendCursorWrapper(c, filter);
        List<String> found = new ArrayList<>();
        for (int i = 0; w.moveToPosition(i); i++) found.add(w.getString(1));
        assertFalse(w.moveToPosition(found.size()));
        assertEquals(found.size(), w.getCount());
        return found;
    }

    @Test
    public void searchByInitialsAndPartSyllable() throws Exception {
        assertEquals(Arrays.asList("한글바다", "홍길동"), search("ㅎㄱ"));
        assertEquals(Arrays.asList("한글바다"), search("한그"));
        assertEquals(5, search(" ").size());
    }

    /** A caller walking the wrapper with moveToNext gets each shown row once, from the first. */
    @Test
    public void moveToNextWalksEachShownRowOnce() throws Exception {
        for (String filter : new String[]{"", "ㅎㄱ"}) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "NICKNAME"});
            String[] names = {"한글바다", "Sea Lion", "홍길동", "seaman", "Captain"};
            for (int i = 0; i < names.length; i++) c.addRow(new Object[]{i, names[i]});
            FriendCursorWrapper w = new FriendCursorWrapper(c, filter);
            List<String> walked = new ArrayList<>();
            while (walked.size() < 10 && w.moveToNext()) walked.add(w.getString(1));
            assertEquals(search(filter), walked);
        }
    }

    @Test
    public void nicknamesSortKoreanEnglishNumberSpecial() {
        List<FriendModel> list = new ArrayList<>();
        for (String n : new String[]{"zeta", "#tag", "3com", "Alpha", "바다", "beta"}) {
            FriendModel f = new FriendModel();
            f.setNICKNAME(n);
            list.add(f);
        }
        Collections.sort(list, new WithTalkRoomInviteFriendComparator<FriendModel>(null));
        List<String> names = new ArrayList<>();
        for (FriendModel f : list) names.add(f.getNICKNAME());
        assertEquals(Arrays.asList("바다", "Alpha", "beta", "zeta", "3com", "#tag"), names);
    }
}
