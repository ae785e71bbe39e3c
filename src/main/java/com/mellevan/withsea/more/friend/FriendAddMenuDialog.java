/*
 * Two-item dialog for one friend. Add sets the friend's status to "1" in FriendModel, and cancel
 * changes nothing. Either choice then queues a StatusSyncWorker for that friend sequence on the
 * WSSConnection it was given, and closes the dialog.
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
 * 친구추가 메뉴 Dialog
 *
 */
public class FriendAddMenuDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

    /**
     * Bound to item1 and item2 of the layout, used as add and cancel.
     */
    private TextView add, cancel;
    private WSSConnection mConnection;
    private String fseq;

    /**
     * fseq names the friend whose status is changed and synced; name becomes the dialog title.
     */
    public FriendAddMenuDialog(Context ctx, String fseq, String name, WSSConnection mConnection) {
        super(ctx, R.style.cust_dialog);
        this.fseq = fseq;
        setTitle(name);
        setContentView(R.layout.more_friend_add_menu);

        add = (TextView) findViewById(R.id.item1);
        cancel = (TextView) findViewById(R.id.item2);

        add.setOnTouchListener(this);
        cancel.setOnTouchListener(this);

        add.setOnClickListener(this);
        cancel.setOnClickListener(this);

        this.mConnection = mConnection;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Returns false so the touch is not consumed and onClick still fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.equals(add)) {
                FriendModel.changeStatus(fseq, "1");
                String msg = getContext().getResources().getString(R.string.msg_add_friend);
            } else if (v.equals(cancel)) {
                // 취소 시 상태 변경 없음
            }
            // This runs after both branches, so cancel also queues a sync for fseq.
            StatusSyncWorker worker = new StatusSyncWorker(getContext());
            worker.init(fseq);
            mConnection.work(worker);
            dismiss();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

}
