/*
 * Lets the user enter a friend ID and shows the ID requests already stored. onCreate loads
 * FriendAddRequestModel's list into the adapter, wires the confirm button to addFriend through a
 * WSDisabledValidator over the ID field, and registers the receiver for the server's answer.
 * addFriend checks the ID against local data first and contacts the server only when no local
 * friend has that ID. Both paths keep the adapter in step with the stored requests.
 */
package com.mellevan.withsea.more.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.more.serviceworker.AddFriendByIdWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * Add a friend by ID, with the list of ID requests sent so far. An ID already in the local friend
 * table changes that friend's status; an unknown ID is queued as a request and sent with
 * AddFriendByIdWorker, whose answer (ADD_FRIEND_INTENT) updates its row. The same rules as the
 * ID tab of the add-friend screen.
 */
public class FriendManageAddByIdActivity extends WSAppCompatActivity {

    private FriendAddByIdListAdapter listAdapter;
    private WSDisabledValidator validator;
    private WSEditText idText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_friend_manage_add_by_id_activity);
            setBackTitle(getString(R.string.title_activity_friend_add_by_id));

            listAdapter = new FriendAddByIdListAdapter(this);
            listAdapter.addAll(FriendAddRequestModel.getList());
            ((ListView) findViewById(R.id.p_list)).setAdapter(listAdapter);

            findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
            idText = (WSEditText) findViewById(R.id.friend_id);
            // The validator is tied to idText here, and the checkAll call in addFriend relies on
            // this registration.
            validator = new WSDisabledValidator(confirmBtn, false);
            validator.addControls((WSValidatorControl) idText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addFriend();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            // Registered in onCreate so that answers to requests sent from this screen reach
            // addFriendResultReceiver.
            registWSReceiver(addFriendResultReceiver, new IntentFilter("com.mellevan.ADD_FRIEND_INTENT"));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void addFriend() throws Exception {
        // The ID is lowercased and written back into the field before validation. The check, the
        // self comparison and the lookups then all use the lowercase form, e.g. "AbC" becomes
        // "abc".
        String friendId = StringUtils.lowerCase(idText.getText().toString());
        idText.setText(friendId);
        // An invalid ID stops here, without any alert from this method.
        if (!validator.checkAll()) return;

        if (friendId.equals(WSUtil.getStatus(WSStatusTypeEnum.userid))) {
            WSAlert.show(this, R.string.msg_not_add_friend_self);
            return;
        }

        // null means no row in the local friend table has this ID.
        String fseq = FriendModel.getFriendSeqById(friendId);
        if (fseq == null) {
            // insertAddRequest returns false when the ID is already in the request list. In that
            // case nothing is sent and the user is told so.
            if (FriendAddRequestModel.insertAddRequest(friendId)) {
                listAdapter.add(FriendAddRequestModel.getModel(friendId));
                // The row is added before the worker runs, so it shows at once. The
                // ADD_FRIEND_INTENT answer later reloads it.
                mConnection.work(new AddFriendByIdWorker(this, friendId));
            } else {
                WSAlert.show(this, R.string.msg_already_friend_request_list);
            }
            return;
        }

        // makeFriendWithId returns "NEW" or the friend's existing status code. A code not handled
        // below ends the method without any message.
        String friendStatus = FriendModel.makeFriendWithId(fseq);
        if (friendStatus.equals("NEW")) {
            WSAlert.show(this, R.string.msg_add_friend);
            // Only the branches that actually add a friend broadcast FriendAdd_CHANGE_INTENT.
            doBroadCast();
        } else if (friendStatus.equals("2")) {
            WSAlert.show(this, R.string.msg_hide_friend);
        } else if (friendStatus.equals("3")) {
            WSAlert.show(this, R.string.msg_block_friend);
        } else if (friendStatus.equals("5")) {
            // A recommended friend: recorded as an accepted request and made a friend at once.
            FriendAddRequestModel.insertAddRequest(friendId);
            // The request row is inserted and then set to "02". If the ID already had a request
            // row, insertAddRequest's false result is ignored and that row is updated.
            FriendAddRequestModel.changeStatus(friendId, "02");
            listAdapter.add(FriendAddRequestModel.getModel(friendId));
            WSAlert.show(this, R.string.msg_add_friend);

            // The local status becomes "1" before StatusSyncWorker starts, and init(fseq) is
            // called before the worker is handed to mConnection.
            FriendModel.changeStatus(fseq, "1");
            StatusSyncWorker statusSyncWorker = new StatusSyncWorker(this);
            statusSyncWorker.init(fseq);
            mConnection.work(statusSyncWorker);
            doBroadCast();
        } else if (friendStatus.equals("1")) {
            WSAlert.show(this, R.string.msg_already_friend);
        } else if (friendStatus.equals("6")) {
            WSAlert.show(this, R.string.msg_exit_friend);
        }
    }

    private void doBroadCast() {
        // Sent through LocalBroadcastManager, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mellevan.FriendAdd_CHANGE_INTENT"));
    }

    /**
     * "02" waits for approval, "03" found no such ID; the row is refreshed with the stored state.
     */
    private BroadcastReceiver addFriendResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String status = intent.getStringExtra("status");
                if ("02".equals(status)) {
                    WSAlert.show(FriendManageAddByIdActivity.this, R.string.msg_add_friend);
                } else if ("03".equals(status)) {
                    WSAlert.show(FriendManageAddByIdActivity.this, R.string.msg_not_exist_id);
                }
                // The whole list is reloaded from storage instead of editing one row, so whatever
                // status was stored with the answer shows up. Other status values only refresh the
                // list.
                listAdapter.clear();
                listAdapter.addAll(FriendAddRequestModel.getList());
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
