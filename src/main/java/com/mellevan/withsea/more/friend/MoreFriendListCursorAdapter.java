/*
 * Binds rows of a friend list straight from a database cursor: newView inflates the row layout and
 * bindView fills it in. The list type given at construction sets the button's style and text and
 * decides what a click does. Types "5" and "3" change the friend's status at once, queue a
 * StatusSyncWorker on the shared connection and swap in a fresh cursor for that type. Type "2"
 * opens a FriendMoreStatusMenuDialog and reloads the cursor when the dialog closes. When a reload
 * returns no rows and ftext is set, ftext shows the empty-list message.
 */
package com.mellevan.withsea.more.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

@Deprecated public class MoreFriendListCursorAdapter extends CursorAdapter
{

    private Context ctx;
    private String listType;
    private WSSConnection mConnection;
    private TextView ftext;

    /**
     * The false flag turns off automatic requery. The adapter's data changes only through the
     * changeCursor calls in the click and dismiss handlers.
     */
    public MoreFriendListCursorAdapter(Context context, Cursor c, String defaultStatus, WSSConnection mConnection, TextView ftext) {
        super(context, c, false);
        ctx=context;
        this.mConnection=mConnection;
        listType=defaultStatus;
        this.ftext=ftext;
    }

    /**
     * Columns are looked up by name on every bind. The cursor must therefore carry FRIENDSEQ,
     * NAME, NICKNAME, LASTPLACEDATE and LASTPLACE, and it is already positioned on this row by
     * CursorAdapter.
     */
    public void bindView(View rv, Context context, Cursor c) {
        try {
            context.getResources();

            // Built fresh on each bind, so place text from a previously bound row cannot carry
            // over.
            StringBuffer rdate_buf = new StringBuffer();

            final String friendseq = c.getString(c.getColumnIndex("FRIENDSEQ"));
            final String name = c.getString(c.getColumnIndex("NAME"));
            final String nickname = c.getString(c.getColumnIndex("NICKNAME"));
            String lpdate = c.getString(c.getColumnIndex("LASTPLACEDATE"));
            String lp = c.getString(c.getColumnIndex("LASTPLACE"));

            ImageView iv = (ImageView) rv.findViewById(R.id.profile_pic);
            TextView fseq=(TextView)rv.findViewById(R.id.friendseq);
            TextView rname = (TextView) rv.findViewById(R.id.rowName);
            TextView rdate = (TextView) rv.findViewById(R.id.rowDateStr);
            TextView confrimBtn = (TextView) rv.findViewById(R.id.confrimBtn);

            fseq.setTag(friendseq);

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

            // A null or empty nickname falls back to the real name.
            final String finalNickname= (nickname == null || nickname.isEmpty()) ? name:nickname;

            rname.setText(finalNickname);

            // The literal string "null" counts as no place. Otherwise the text is the place,
            // followed by the WSUtil.getDateStr form of lpdate in parentheses when lpdate is
            // non-empty.
            if (lp == null || lp.isEmpty() || lp.equals("null")) {
                rdate.setText("");
            } else {
                rdate_buf.append(lp);
                if(null != lpdate && ! lpdate.isEmpty())
                {
                    rdate_buf.append("(");
                    rdate_buf.append(WSUtil.getDateStr(lpdate));
                    rdate_buf.append(")");
                }
                rdate.setText(rdate_buf.toString());
            }

            // For "2" and "3", the drawables are cleared and the view becomes a text button with
            // 20 pixels of padding per side and a label for its list type. Other types keep the
            // layout's look.
            if(listType.equals("2")){
                confrimBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                confrimBtn.setPadding(20,20,20,20);
                confrimBtn.setBackgroundResource(R.drawable.button5);
                confrimBtn.setText(context.getString(R.string.label_management));
            }else if(listType.equals("3")){
                confrimBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                confrimBtn.setPadding(20,20,20,20);
                confrimBtn.setBackgroundResource(R.drawable.button5);
                confrimBtn.setText(context.getString(R.string.menu_item_block_cancel));
            }

            // The listener is set again on every bind and captures this row's friendseq and
            // finalNickname, so a recycled view acts on the friend it now shows.
            confrimBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stays null for "5" and "3", so only the "2" branch reaches the dismiss
                        // listener below.
                        Dialog menu = null;
                        if (listType.equals("5")) {
                            FriendModel.changeStatus(friendseq, "1");
                            StatusSyncWorker worker = new StatusSyncWorker(context);
                            worker.init(friendseq);
                            mConnection.work(worker);
                            // A fresh cursor of the same type replaces the current one through
                            // changeCursor, which also closes the old cursor.
                            Cursor c = FriendModel.getDataCursor(context, true, "5",false);
                            changeCursor(c);
                            // ftext is only touched for an empty result. When rows remain, its
                            // text and visibility are left unchanged.
                            if (c.getCount() == 0 && ftext != null) {
                                ftext.setText(R.string.msg_no_friend_add);
                                ftext.setVisibility(View.VISIBLE);
                            }
                        } else if (listType.equals("3")) {
                            FriendModel.changeStatus(friendseq, "1");
                            StatusSyncWorker worker = new StatusSyncWorker(context);
                            worker.init(friendseq);
                            // Unlike the "5" branch, the worker is also given initFirstSync("Y")
                            // before it is queued.
                            worker.initFirstSync("Y");
                            mConnection.work(worker);
                            Cursor c = FriendModel.getDataCursor(context, true, "3", false);
                            changeCursor(c);
                            if (c.getCount() == 0 && ftext != null) {
                                ftext.setText(R.string.msg_no_friend_block);
                                ftext.setVisibility(View.VISIBLE);
                            }
                        } else if (listType.equals("2")) {
                            menu = new FriendMoreStatusMenuDialog(context, friendseq, finalNickname, mConnection, FriendMoreStatusMenuDialog.StatusType.HIDDEN);
                        }
                        if (menu != null) {
                            menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        // Reloads with the adapter's own listType. For this
                                        // listener that is always "2", because only that branch
                                        // creates the dialog.
                                        Cursor c = FriendModel.getDataCursor(context, true, listType, false);
                                        changeCursor(c);
                                        if (c.getCount() == 0 && ftext != null) {
                                            ftext.setText(R.string.msg_no_friend_hidden);
                                            ftext.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });
                            menu.show();
                        }
                    } catch (Exception e) {
                        // Exceptions from a click are logged through WSUtil instead of being
                        // thrown.
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Inflates the row without attaching it to parent. On failure the exception is logged and null
     * is returned.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = null;
        try {
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.more_friend_list_row, parent, false);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return v;
    }

}
