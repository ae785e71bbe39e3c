/*
 * Orders FriendModel items by nickname through OrderingByKoreanEnglishNumbuerSpecial.compare,
 * passing the first argument's nickname first, so the sort order is whatever that utility defines.
 * Any failure, such as an element that is not a FriendModel or an exception in the utility, is
 * logged and returned as 0, so the pair is treated as equal.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.OrderingByKoreanEnglishNumbuerSpecial;
import com.mellevan.withsea.util.WSUtil;

import java.util.Comparator;

/**
 * 친구 닉네임 정렬 클래스
 */
public class WithTalkRoomInviteFriendComparator<TA> implements Comparator<TA> {
    Context ctx;

    public WithTalkRoomInviteFriendComparator(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int compare(TA pA, TA pB) {
        int ret = 0;
        try {
            FriendModel wtmB = (FriendModel) pA;
            FriendModel wtmA = (FriendModel) pB;
            String nickNameB = wtmB.getNICKNAME();
            String nickNameA = wtmA.getNICKNAME();
            ret = OrderingByKoreanEnglishNumbuerSpecial.compare(nickNameB, nickNameA);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return ret;
    }
}
