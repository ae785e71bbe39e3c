/*
 * Binds each room of the main chat list into a row view and keeps that list current when changes
 * come from other threads. getView reuses or inflates the row layout and passes it to bindRow,
 * which fills the picture, name, member count, unread badge, last message, date and icons. A
 * failure in bindRow is wrapped together with its item and logged by getView. The *FromAnyThread
 * methods only post work to a main-looper Handler, where the adapter's list is reordered, trimmed
 * or reloaded and the view is then notified.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Chat room list of the main screen. The *FromAnyThread methods are called by the service's
 * broadcasts and post their change to the main thread.
 */
public class WithTalkRoomListArrayAdapter extends ArrayAdapter<WithTalkRoomListModel> {
    /**
     * Bound to the main looper so that every posted list change and notifyDataSetChanged runs on
     * the UI thread, whichever thread called the *FromAnyThread method.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Layout id kept here because getView inflates rows itself instead of using ArrayAdapter's
     * default view.
     */
    protected int resource;

    public WithTalkRoomListArrayAdapter(Context context, int resource, ArrayList<WithTalkRoomListModel> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row is reused as it is; bindRow resets every part it shows, so nothing
            // from the previous item remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            }
            bindRow(convertView, getItem(position));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    /**
     * Same row as WithTalkRoomListAdapter: picture, name (or joiners), last message, date, unread
     * count, mute icon and file kind icon; the room seq is the tag of R.id.roomseq.
     */
    protected void bindRow(View view, WithTalkRoomListModel item) throws WSException {
        try {
            Context ctx = getContext();
            String roomseq = item.getROOMSEQ();
            String joins = item.getJOINS();
            String roomname = item.getROOMNAME();
            String senddate = item.getSENDDATE();

            ImageView iv = (ImageView) view.findViewById(R.id.profile_pic);
            TextView s_roomname = (TextView) view.findViewById(R.id.rowName);
            TextView s_msg = (TextView) view.findViewById(R.id.rowMsg);
            ImageView voice_img = (ImageView) view.findViewById(R.id.voiceImage);
            ImageView video_img = (ImageView) view.findViewById(R.id.videoImage);
            ImageView s_img = (ImageView) view.findViewById(R.id.rowImage);
            ImageView noticeClear = (ImageView) view.findViewById(R.id.notice_clear);
            WithTalkDateView s_date = (WithTalkDateView) view.findViewById(R.id.rowDate);
            WithTalkRoomListMessageNumberView s_count = (WithTalkRoomListMessageNumberView) view.findViewById(R.id.number);
            TextView groupCount = (TextView) view.findViewById(R.id.group_count);

            // Only group rooms show a member count; a recycled row from a group is hidden again in
            // the else branch.
            if ("G".equals(item.getROOMKIND())) {
                groupCount.setVisibility(View.VISIBLE);
                // Shows one more than the comma-separated entries in JOINS: "A,B,C" gives 3 + 1 =
                // "4", null or empty gives "1", and StringUtils.split skips empty tokens, so
                // "A,,B" gives "3".
                groupCount.setText("" + (StringUtils.split(joins == null ? "" : joins, ",").length + 1));
            } else {
                groupCount.setVisibility(View.GONE);
            }

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(WithTalkRoomModel.getRoomPic(roomseq, item.getJOINSACCOUNT()));

            // An unnamed room shows its joiners' string, or the unknown label when that is empty
            // too.
            if (StringUtils.isEmpty(roomname)) {
                roomname = StringUtils.isEmpty(joins) ? ctx.getString(R.string.label_unknown) : joins;
            }
            s_roomname.setText(roomname);

            // An empty or null count becomes 0, which the badge leaves blank; a non-numeric count
            // throws and is wrapped below.
            s_count.setNumber(StringUtils.isEmpty(item.getNOTREADMSGCOUNT()) ? 0 : Integer.parseInt(item.getNOTREADMSGCOUNT()));
            s_count.invalidate();

            s_msg.setText(WSUtil.clearCodeString(item.getMSGBODY()));
            s_date.setDir("R");
            // Today's date is formatted the same way as the first ten characters of SENDDATE, so
            // the two strings can be compared directly.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
            // A message sent today shows only the time in the device's format, and anything older
            // shows the app date format; a null SENDDATE makes substring return null, so the date
            // format is used.
            if (today.equals(StringUtils.substring(senddate, 0, 10))) {
                s_date.setFormat(DateFormat.getTimeFormat(ctx));
            } else {
                s_date.setFormat(WSUtil.getAppDateFormat());
            }
            s_date.setTimeNumber(senddate);
            s_date.invalidate();

            // The mute icon appears only when ISALARM is exactly "N"; null or any other value
            // hides it.
            noticeClear.setVisibility("N".equals(item.getISALARM()) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.roomseq).setTag(roomseq);

            // All three file icons are hidden first because a recycled row may still show one from
            // its previous item.
            s_img.setVisibility(View.GONE);
            voice_img.setVisibility(View.GONE);
            video_img.setVisibility(View.GONE);
            if ("Y".equals(item.getISFILE())) {
                // Only MSGTYPE "05", "14" and "15" replace the text with a label and show an icon;
                // any other file message keeps the cleaned body and shows no icon.
                if ("05".equals(item.getMSGTYPE())) {
                    s_img.setVisibility(View.VISIBLE);
                    s_msg.setText(ctx.getString(R.string.label_picture));
                } else if ("14".equals(item.getMSGTYPE())) {
                    voice_img.setVisibility(View.VISIBLE);
                    s_msg.setText(ctx.getString(R.string.label_voice_msg));
                } else if ("15".equals(item.getMSGTYPE())) {
                    video_img.setVisibility(View.VISIBLE);
                    s_msg.setText(ctx.getString(R.string.label_video));
                }
            }
        } catch (Exception e) {
            // The item is attached to the exception so the log shows which room failed to bind.
            throw new WSException(e).setExceptionData(item);
        }
    }

    /**
     * A new room goes to the top, as the list is newest first.
     */
    public void setDataFromAnyThread(final WithTalkRoomListModel item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing first keeps the room from appearing twice; when no equal item is
                    // present, remove changes nothing and insert simply adds the room at position
                    // 0.
                    remove(item);
                    insert(item, 0);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    /**
     * Items are equal by ROOMSEQ, so a model holding only the seq finds the row.
     */
    public void removeFromAnyThread(final String roomseq) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bare model carrying only the seq works as the lookup key, because
                    // ArrayAdapter.remove matches items with equals.
                    WithTalkRoomListModel key = new WithTalkRoomListModel();
                    key.setROOMSEQ(roomseq);
                    remove(key);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    /**
     * The changed room has the latest message, so it moves to the top.
     */
    public void changeDataFromAnyThread(final WithTalkRoomListModel item) {
        // A change is handled like a new room: the old row is dropped and the item is placed
        // first.
        setDataFromAnyThread(item);
    }

    /**
     * Replaces the whole list with the rooms of the given list type, read again from the stored
     * data.
     */
    public void resetFromAnyThread(final WithTalkRoomAdapterManager.WiTalkRoomListType lType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The load runs inside the posted runnable, so it happens on the main thread.
                    ArrayList<WithTalkRoomListModel> items = WithTalkRoomModel.getRoomsForList("", lType);
                    // Auto-notify is switched off so that clear and addAll do not each refresh the
                    // view; ArrayAdapter's notifyDataSetChanged then refreshes once and turns
                    // auto-notify back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll(items);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }
}
