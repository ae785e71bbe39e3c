/*
 * Menu for a hidden friend. Unhide sets the status to "1", block sets it to "3", and cancel
 * changes nothing. Unlike the add and block menus, the StatusSyncWorker is started only inside the
 * two branches that change the status, so cancel only closes the dialog.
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
 * 숨김친구 메뉴 Dialog
 *
 */
public class FriendHiddenMenuDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

    /**
     * Bound to item1, item2 and item3 of the layout: unhide, block and cancel.
     */
    private TextView hiddencancel,block, cancel;
    private WSSConnection mConnection;
    private String fseq;

    public FriendHiddenMenuDialog(Context ctx, String fseq, String name, WSSConnection mConnection) {
        super(ctx, R.style.cust_dialog);
        this.fseq = fseq;
        setTitle(name);
        setContentView(R.layout.more_friend_hidden_menu);

        hiddencancel = (TextView) findViewById(R.id.item1);
        block = (TextView) findViewById(R.id.item2);

        cancel = (TextView) findViewById(R.id.item3);

        hiddencancel.setOnTouchListener(this);
        block.setOnTouchListener(this);
        cancel.setOnTouchListener(this);

        hiddencancel.setOnClickListener(this);
        block.setOnClickListener(this);
        cancel.setOnClickListener(this);

        this.mConnection = mConnection;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Passes each touch to WSUtil.MenuEffect, then returns false so the click still reaches
        // onClick.
        WSUtil.MenuEffect(view, this, event, null);
        return false;
    }

    /**
     * 친구 숨김해제 혹은 차단
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.equals(hiddencancel)) {
                FriendModel.changeStatus(fseq, "1");
                String msg = getContext().getResources().getString(R.string.msg_friend_hide_cancel);
                // Unhiding queues a worker set up with init alone.
                StatusSyncWorker worker = new StatusSyncWorker(getContext());
                worker.init(fseq);
                mConnection.work(worker);
            } else if (v.equals(block)) {
                FriendModel.changeStatus(fseq, "3");
                String msg = getContext().getResources().getString(R.string.msg_friend_block);
                StatusSyncWorker worker = new StatusSyncWorker(getContext());
                worker.init(fseq);
                // Only the block path sets initFirstSync("Y"); it is called after init and before
                // work, so the worker holds the flag when it is queued.
                worker.initFirstSync("Y");
                mConnection.work(worker);
            } else if (v.equals(cancel)) {
                // 취소 시 상태 변경 없음
            }
            // Reached for every button, including cancel, which queues no sync.
            dismiss();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

}
