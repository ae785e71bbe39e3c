/*
 * Draws one row of a counsel room list by overriding bindRow from the chat room list adapter. The
 * row shows the client's picture, the room title, the last message with its time, and the unread
 * count. The list data and its update flow stay as WithTalkRoomListArrayAdapter handles them; only
 * the row binding differs.
 */
package com.mellevan.withsea.counselor;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListArrayAdapter;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListMessageNumberView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Counsel rooms in progress (call status 1 or 6); updates arrive through WithTalkRoomAdapterManager
 * like those of the chat list.
 */
public class CounselIngListArrayAdapter extends WithTalkRoomListArrayAdapter {

    public CounselIngListArrayAdapter(Context context, int resource, ArrayList<WithTalkRoomListModel> items) {
        super(context, resource, items);
    }

    /**
     * The client's picture and name, the last message with its date and the unread count.
     */
    @Override
    protected void bindRow(View view, WithTalkRoomListModel item) throws WSException {
        try {
            ImageView iv = (ImageView) view.findViewById(R.id.profile_pic);
            TextView name = (TextView) view.findViewById(R.id.rowName);
            TextView msg = (TextView) view.findViewById(R.id.rowMsg);
            WithTalkDateView date = (WithTalkDateView) view.findViewById(R.id.rowDate);
            WithTalkRoomListMessageNumberView count = (WithTalkRoomListMessageNumberView) view.findViewById(R.id.number);

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture is looked up by the client's personal seq.
            iv.setImageBitmap(FriendModel.getProfilePic(item.getPERSONALSEQ()));

            String roomname = item.getROOMNAME();
            // The title falls back from ROOMNAME to JOINS, then to the unknown label; e.g. an
            // empty ROOMNAME with JOINS "A, B" shows "A, B".
            if (StringUtils.isEmpty(roomname)) {
                roomname = StringUtils.isEmpty(item.getJOINS()) ? getContext().getString(R.string.label_unknown) : item.getJOINS();
            }
            name.setText(roomname);
            msg.setText(WSUtil.clearCodeString(item.getMSGBODY()));

            date.setDir("R");
            // The time format follows the device's 12/24-hour setting.
            date.setFormat(DateFormat.getTimeFormat(getContext()));
            date.setTimeNumber(item.getSENDDATE());
            // invalidate redraws the custom view with the values just set.
            date.invalidate();

            // An empty count shows 0 and "3" shows 3; a non-numeric count throws
            // NumberFormatException, reported below as a WSException carrying the row item.
            count.setNumber(StringUtils.isEmpty(item.getNOTREADMSGCOUNT()) ? 0 : Integer.parseInt(item.getNOTREADMSGCOUNT()));
            count.invalidate();
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(item);
        }
    }
}
