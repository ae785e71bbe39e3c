package com.mellevan.withsea.friend;

import com.mellevan.withsea.common.WSAppCompatActivity;

/**
 * Base of the friend screens that invite phone contacts (FriendAddActivity, with its invite
 * tab). It adds nothing to WSAppCompatActivity.
 */
public class FriendInviteActivity extends WSAppCompatActivity {
}
