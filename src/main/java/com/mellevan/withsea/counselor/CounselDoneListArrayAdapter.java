package com.mellevan.withsea.counselor;

import android.content.Context;

import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;

import java.util.ArrayList;

/**
 * Finished counsel rooms (call status 3); rows are drawn like those of the ongoing list.
 */
public class CounselDoneListArrayAdapter extends CounselIngListArrayAdapter {

    public CounselDoneListArrayAdapter(Context context, int resource, ArrayList<WithTalkRoomListModel> items) {
        super(context, resource, items);
    }
}
