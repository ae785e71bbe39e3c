package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * Chat room list of the main screen. The *FromAnyThread methods are called by the service's
 * broadcasts and post their change to the main thread.
 */
public class WithTalkRoomListArrayAdapter extends ArrayAdapter<WithTalkRoomListModel> {
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int resource;
    private WithTalkRoomListAdapter rowAdapter;

    public WithTalkRoomListArrayAdapter(Context context, int resource, ArrayList<WithTalkRoomListModel> items) {
        super(context, resource, items);
        this.resource = resource;
        this.rowAdapter = new WithTalkRoomListAdapter(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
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
     * The row of the room list's cursor adapter (WithTalkRoomListAdapter), bound from a one-row
     * cursor of the item: picture, name (or joiners), last message, date, unread count, mute icon
     * and file kind icon; the room seq is the tag of R.id.roomseq.
     */
    protected void bindRow(View view, WithTalkRoomListModel item) throws WSException {
        try {
            MatrixCursor c = new MatrixCursor(new String[]{"ROOMSEQ", "ROOMKIND", "ISFILE", "MSGTYPE", "ROOMNAME", "SENDDATE",
                    "JOINS", "JOINSACCOUNT", "MSGBODY", "ISALARM", "NOTREADMSGCOUNT"});
            try {
                c.addRow(new Object[]{item.getROOMSEQ(), item.getROOMKIND(), item.getISFILE(), item.getMSGTYPE(), item.getROOMNAME(),
                        item.getSENDDATE(), item.getJOINS(), item.getJOINSACCOUNT(), item.getMSGBODY(), item.getISALARM(), item.getNOTREADMSGCOUNT()});
                c.moveToFirst();
                rowAdapter.bindView(view, getContext(), c);
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(item);
        }
    }

    /**
     * A new or changed room takes its place by its last message's date, newest first
     * (WithTalkRoomComparator), as the list is read.
     */
    public void setDataFromAnyThread(final WithTalkRoomListModel item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    remove(item);
                    add(item);
                    sort(new WithTalkRoomComparator<WithTalkRoomListModel>(getContext()));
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

    public void changeDataFromAnyThread(final WithTalkRoomListModel item) {
        setDataFromAnyThread(item);
    }

    public void resetFromAnyThread(final WithTalkRoomAdapterManager.WiTalkRoomListType lType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<WithTalkRoomListModel> items = WithTalkRoomModel.getRoomsForList("", lType);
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
