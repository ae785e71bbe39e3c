package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the emoji pages in WithTalkRoomEmojiFragment (view id emojipager).
 */
public class WithTalkRoomEmojiPager extends ViewPager {

    public WithTalkRoomEmojiPager(Context context) {
        super(context);
    }

    public WithTalkRoomEmojiPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
