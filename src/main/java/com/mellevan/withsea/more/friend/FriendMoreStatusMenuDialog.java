/*
 * Dialog offering block-related actions for one friend. Depending on StatusType, it shows either
 * unblock and cancel, or unhide, block and cancel. A click writes the new status through
 * FriendModel, queues a StatusSyncWorker for the friend on the WSSConnection, and dismisses the
 * dialog.
 */
package com.mellevan.withsea.more.friend;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

public class FriendMoreStatusMenuDialog extends Dialog implements android.view.View.OnTouchListener,
        android.view.View.OnClickListener {
    private String fseq;
    private View block;
    private View blockcancel;
    private View cancel;
    private View hiddencancel;
    private WSSConnection mConnection;
    private StatusType menuType;

    public enum StatusType {
        BLOCK, HIDDEN
    }

    /**
     * setContentView must come before setView because findViewById needs the inflated layout, and
     * setView must come before setEvent because setEvent uses the view fields it assigns; any
     * failure is rethrown as WSException.
     */
    public FriendMoreStatusMenuDialog(Context context, String friendseq, String title, WSSConnection _mConnection, StatusType type) throws WSException {
        super(context, R.style.cust_dialog);
        try {
            fseq = friendseq;
            mConnection = _mConnection;
            menuType = type;
            setTitle(title);

            setContentView(R.layout.more_friend_status_menu);

            setView();
            //이벤트 세팅
            setEvent();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setView() throws WSException {
        try{
            blockcancel = findViewById(R.id.item0);
            hiddencancel = findViewById(R.id.item1);
            block = findViewById(R.id.item2);
            cancel = findViewById(R.id.item3);

            // BLOCK leaves only unblock and cancel visible; HIDDEN leaves unhide, block and
            // cancel.
            switch(menuType){
                case BLOCK:
                    hiddencancel.setVisibility(View.GONE);
                    block.setVisibility(View.GONE);
                    break;
                case HIDDEN:
                    blockcancel.setVisibility(View.GONE);
                    break;
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try{
            blockcancel.setOnTouchListener(this);
            hiddencancel.setOnTouchListener(this);
            block.setOnTouchListener(this);
            cancel.setOnTouchListener(this);

            blockcancel.setOnClickListener(this);
            hiddencancel.setOnClickListener(this);
            block.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the click listener still fires after the
        // visual effect.
        WSUtil.MenuEffect(v, this, event, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        try{
            // Unblock and unhide both write status "1" and block writes "3"; unblock and block
            // also set initFirstSync to "Y", which unhide does not.
            if(v.equals(blockcancel)){
                FriendModel.changeStatus(fseq, "1");
                StatusSyncWorker worker = new StatusSyncWorker(getContext());
                worker.init(fseq);
                worker.initFirstSync("Y");
                mConnection.work(worker);
            }else if(v.equals(hiddencancel)){
                FriendModel.changeStatus(fseq, "1");
                StatusSyncWorker worker = new StatusSyncWorker(getContext());
                worker.init(fseq);
                mConnection.work(worker);
            }else if(v.equals(block)){
                FriendModel.changeStatus(fseq, "3");
                StatusSyncWorker worker = new StatusSyncWorker(getContext());
                worker.init(fseq);
                worker.initFirstSync("Y");
                mConnection.work(worker);
            }else if(v.equals(cancel)){
            }
            // Every branch closes the dialog, including cancel and an unmatched view; if a step
            // above throws, the dialog stays open and the error is only logged.
            dismiss();
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
