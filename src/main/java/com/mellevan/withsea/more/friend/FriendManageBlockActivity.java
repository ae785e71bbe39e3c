package com.mellevan.withsea.more.friend;

import com.mellevan.withsea.R;

/**
 * List of blocked friends (friend status "3"): the hidden friends' screen over another status.
 */
public class FriendManageBlockActivity extends FriendManageHiddenActivity {

    @Override
    protected String status() {
        return "3";
    }

    @Override
    protected int titleText() {
        return R.string.title_activity_friend_block;
    }

    @Override
    protected int emptyText() {
        return R.string.msg_no_friend_block;
    }
}
