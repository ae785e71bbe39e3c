/*
 * Renders an in-memory friend list with one FriendModel per row. Each row has a button whose
 * action depends on the list type fixed at construction. For type "5", a click changes the
 * friend's status locally, queues a StatusSyncWorker on the shared connection, and removes the
 * friend from both the shown list and the base class's original list. For types "3" and "2", a
 * click opens a FriendMoreStatusMenuDialog, and when it closes the whole list is reloaded from
 * FriendModel. After each change the adapter notifies observers, calls the optional change
 * listener and updates the empty-message view.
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

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.OnListItemChangeListener;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendNameFilterableArrayAdapter;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class MoreFriendListArrayAdapter extends FriendNameFilterableArrayAdapter {
    /**
     * Kept as a field because the click and dismiss handlers pass it on to workers, dialogs and
     * cursor queries.
     */
    private Context context;
    /**
     * Set once from defaultStatus and never changed in this class. It picks the button image in
     * getView and the branch taken on a click.
     */
    private String listType;
    private OnListItemChangeListener changeListener;
    /**
     * Shared connection used by the direct status change, and handed to each dialog this adapter
     * opens.
     */
    private WSSConnection mConnection;
    /**
     * Made visible only when the list ends up empty and ftext is non-null. Every other outcome of
     * a removal or reload sets it to GONE.
     */
    private View emptyMessage;
    /**
     * Receives the empty-list text that matches the current list type.
     */
    private TextView ftext;

    /**
     * The row layout id goes to the base class along with the items. emptyMessage and ftext are
     * views owned by the caller, and this adapter updates them after list changes.
     */
    public MoreFriendListArrayAdapter(Context context, ArrayList<FriendModel> items, String defaultStatus, WSSConnection mConnection, View emptyMessage, TextView ftext) {
        super(context, items, R.layout.more_friend_list_row);
        this.context = context;
        listType = defaultStatus;
        this.mConnection = mConnection;
        this.emptyMessage = emptyMessage;
        this.ftext = ftext;
    }

    /**
     * Reuses rv when the list recycles a row and inflates the row layout otherwise. The text, tag,
     * picture and click listener are set again for each position. Any exception is logged through
     * WSUtil and the view is returned as it stands, so it can be null if inflation itself failed.
     */
    @Override
    public View getView(int position, View rv, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rv == null) {
                rv = vi.inflate(R.layout.more_friend_list_row, parent, false);
            }

            // Built fresh on each call, so place text from a previously bound row cannot carry
            // over.
            StringBuffer rdate_buf = new StringBuffer();

            final FriendModel fm = getItem(position);
            final String friendseq = fm.getFRIENDSEQ();
            final String name = fm.getNAME();
            final String nickname = fm.getNICKNAME();
            String lpdate = fm.getLASTPLACEDATE();
            String lp = fm.getLASTPLACE();

            ImageView iv = (ImageView) rv.findViewById(R.id.profile_pic);
            TextView fseq = (TextView) rv.findViewById(R.id.friendseq);
            TextView rname = (TextView) rv.findViewById(R.id.rowName);
            TextView rdate = (TextView) rv.findViewById(R.id.rowDateStr);
            ImageView confirmBtn = (ImageView) rv.findViewById(R.id.confirmBtn);

            fseq.setTag(friendseq);

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

            // A null or empty nickname falls back to the real name.
            final String finalNickname= (nickname == null || nickname.isEmpty()) ? name:nickname;

            rname.setText(finalNickname);

            // The literal string "null" is treated like a missing place and leaves the line blank.
            // Otherwise, a place "A" with a non-empty lpdate shows as "A(" + the formatted date +
            // ")", and with an empty lpdate shows as just "A".
            if (lp == null || lp.isEmpty() || lp.equals("null")) {
                rdate.setText("");
            } else {
                rdate_buf.append(lp);
                if (null != lpdate && !lpdate.isEmpty()) {
                    rdate_buf.append("(");
                    rdate_buf.append(WSUtil.getSystemDateStr(lpdate));
                    rdate_buf.append(")");
                }
                rdate.setText(rdate_buf.toString());
            }

            // Only types "2" and "3" set the button image here. Any other type keeps the image
            // from the layout.
            if (listType.equals("2")) {
                confirmBtn.setImageResource(R.drawable.btn_more_small);
            } else if (listType.equals("3")) {
                confirmBtn.setImageResource(R.drawable.btn_remove_small);
            }

            // The listener is replaced on every bind and captures this position's fm, friendseq
            // and finalNickname. A recycled row therefore acts on the friend it now shows.
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (listType.equals("5")) {
                            // The local status is changed before the worker is queued on the
                            // shared connection with this friend's key.
                            FriendModel.changeStatus(friendseq, "1");
                            StatusSyncWorker worker = new StatusSyncWorker(context);
                            worker.init(friendseq);
                            mConnection.work(worker);
                            // 필터목록과 originalItems가 구분되어 목록을 동시에 수정해주어야 한다.
                            getOriginalItems().remove(fm);
                            items.remove(fm);
                            // 변경이 끝났으니 호출한 쪽에 알려준다.
                            notifyDataSetChanged();
                            if (changeListener != null) {
                                changeListener.onChange(items);
                            }
                            // 마지막 아이템이었다면 더이상 보여줄게 없으므로 empty message가 보여야 한다.
                            if (items.size() == 0 && ftext != null) {
                                emptyMessage.setVisibility(View.VISIBLE);
                                ftext.setText(R.string.msg_no_friend_add);
                            } else {
                                emptyMessage.setVisibility(View.GONE);
                            }
                        } else if (listType.equals("3")) {
                            // The dialog gets this friend's key and displayed name. Any status
                            // change happens inside the dialog; this adapter only reacts when the
                            // dialog is dismissed.
                            Dialog menu = new FriendMoreStatusMenuDialog(context, friendseq, finalNickname, mConnection, FriendMoreStatusMenuDialog.StatusType.BLOCK);
                            menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        // The cursor is opened only to count rows for the current
                                        // list type and is closed at once. The rows themselves
                                        // come from getFriendList, and the empty check below uses
                                        // this count rather than items.size().
                                        Cursor c = FriendModel.getDataCursor(context, true, listType, false);
                                        int cCount = c.getCount();
                                        c.close();
                                        ArrayList<FriendModel> fList = (ArrayList<FriendModel>) FriendModel.getFriendList("3");
                                        // The base class's original list and the shown list are
                                        // both replaced with the fresh result. The shown list
                                        // therefore becomes the full reloaded list, even if it was
                                        // narrowed before.
                                        setOriginalItems(fList);
                                        items.clear();
                                        items.addAll(fList);
                                        notifyDataSetChanged();
                                        if (changeListener != null) {
                                            changeListener.onChange(items);
                                        }
                                        // 마지막 아이템이었다면 더이상 보여줄게 없으므로 empty message가 보여야 한다.
                                        if (cCount == 0 && ftext != null) {
                                            emptyMessage.setVisibility(View.VISIBLE);
                                            ftext.setText(R.string.msg_no_friend_block);
                                        } else {
                                            emptyMessage.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });
                            menu.show();
                        } else if (listType.equals("2")) {
                            // Same flow as the "3" branch, but with the HIDDEN dialog type, a
                            // reload of list "2" and the hidden-list empty text.
                            Dialog menu = new FriendMoreStatusMenuDialog(context, friendseq, finalNickname, mConnection, FriendMoreStatusMenuDialog.StatusType.HIDDEN);
                            menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        Cursor c = FriendModel.getDataCursor(context, true, listType, false);
                                        int cCount = c.getCount();
                                        c.close();
                                        ArrayList<FriendModel> fList = (ArrayList<FriendModel>) FriendModel.getFriendList("2");
                                        setOriginalItems(fList);
                                        items.clear();
                                        items.addAll(fList);
                                        notifyDataSetChanged();
                                        if (changeListener != null) {
                                            changeListener.onChange(items);
                                        }
                                        // 마지막 아이템이었다면 더이상 보여줄게 없으므로 empty message가 보여야 한다.
                                        if (cCount == 0 && ftext != null) {
                                            emptyMessage.setVisibility(View.VISIBLE);
                                            ftext.setText(R.string.msg_no_friend_hidden);
                                        } else {
                                            emptyMessage.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });
                            menu.show();
                        }
                    } catch (Exception e) {
                        // Exceptions in a click are logged, not thrown, so the list stays in
                        // whatever state it had reached when the failure happened.
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return rv;
    }

    /**
     * Optional. When unset, changes still refresh the adapter but no one else is told. The
     * listener receives the shown items list after each removal or reload.
     */
    public void setOnListItemChangeListener(OnListItemChangeListener<FriendModel> listener) {
        changeListener = listener;
    }
}
