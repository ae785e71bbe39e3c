/*
 * Menu for a blocked friend. Unblock sets the status to "1", hide sets it to "2", and cancel
 * changes nothing. After any of the three, a StatusSyncWorker for the friend is handed to the
 * WSSConnection and the dialog closes.
 */
package com.mellevan.withsea.more.friend;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

/**
 * 차단친구 메뉴 Dialog
 *
 */
public class FriendBlockMenuDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

    /**
     * Bound to item1, item2 and item3 of the layout, in that order.
     */
    private TextView  blockcancel,hidden,cancel;
    private WSSConnection mConnection;
    private String fseq;

    public FriendBlockMenuDialog(Context ctx, String fseq, String name, WSSConnection mConnection) {
        super(ctx, R.style.cust_dialog);
        this.fseq = fseq;
        setTitle(name);
        setContentView(R.layout.more_friend_block_menu);

        blockcancel = (TextView) findViewById(R.id.item1);
        hidden = (TextView) findViewById(R.id.item2);

        cancel = (TextView) findViewById(R.id.item3);

        blockcancel.setOnTouchListener(this);
        hidden.setOnTouchListener(this);
        cancel.setOnTouchListener(this);

        blockcancel.setOnClickListener(this);
        hidden.setOnClickListener(this);
        cancel.setOnClickListener(this);

        this.mConnection = mConnection;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Passes each touch, together with this dialog, to WSUtil.MenuEffect, then returns false
        // so the click is still delivered to onClick.
        WSUtil.MenuEffect(view, this, event, null);
        return false;
    }

    /**
     * 친구 차단 해제 혹은 숨김
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.equals(blockcancel)) {
                // Status "1" is the same value the add menu and the unhide choice of the hidden
                // menu write.
                FriendModel.changeStatus(fseq, "1");
                String msg = getContext().getResources().getString(R.string.msg_friend_block_cancel);
            } else if (v.equals(hidden)) {
                FriendModel.changeStatus(fseq, "2");
                String msg = getContext().getResources().getString(R.string.msg_friend_hide);
            } else if (v.equals(cancel)) {
                // 취소 시 상태 변경 없음
            }
            // Shared by all three buttons, so cancel also starts a sync for fseq.
            StatusSyncWorker worker = new StatusSyncWorker(getContext());
            worker.init(fseq);
            mConnection.work(worker);
            dismiss();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

}
