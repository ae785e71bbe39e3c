/*
 * Builds the list of contacts that can be invited. The phone numbers come either from the server's
 * answer on INVITE_FRIEND_INTENT (place SHORE) or from the device contacts joined with "|". Both
 * paths end in makeInfo, which matches the numbers against the local contact list, marks each
 * match with its send count from FriendInviteModel, and sets the adapter. The adapter sends the
 * SMS, while this activity handles the permission result and the return from the SMS app.
 */
package com.mellevan.withsea.more.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.PermissionChecker;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendInviteModel;
import com.mellevan.withsea.more.serviceworker.InviteFriendWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Invite contacts who are not friends yet, by SMS. On SHORE the server says which contact numbers
 * can be invited (inviteFriendRequest, answered on INVITE_FRIEND_INTENT); elsewhere every contact
 * is listed. Each row shows how often it was invited already.
 */
public class FriendManageInviteActivity extends WSAppCompatActivity {

    private ListView inviteList;
    private FriendManageInviteListArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_friend_manage_invite_activity);
            setBackTitle(getString(R.string.label_friend_add_invite_friend));
            inviteList = (ListView) findViewById(R.id.f_list);

            // The receiver is registered before InviteFriendWorker is started, so it is in place
            // when the answer is broadcast.
            registWSReceiver(inviteFriendReceiver, new IntentFilter("com.mellevan.INVITE_FRIEND_INTENT"));
            if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                // inviteFriendReceiver dismisses this dialog when the answer arrives.
                ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute), getString(R.string.msg_receive_data), true, 10000);
                mConnection.work(new InviteFriendWorker(this));
            } else {
                // The device contacts are joined into the same "|"-separated form that the
                // receiver's phoneNumber extra is read in, so makeInfo handles both sources alike.
                makeInfo(StringUtils.join(WSUtil.getContactList(), "|"));
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Lists the contacts whose number is among the "|"-joined phones, with their invite count.
     */
    private void makeInfo(String phonesStr) throws WSException {
        try {
            // StringUtils.split drops empty parts, e.g. "a||b" gives a and b. A null string gives
            // a null array, and the loop below then throws, which ends as a WSException.
            String[] phones = StringUtils.split(phonesStr, "|");
            ArrayList<ContactInfoBucket> inviteItems = new ArrayList<ContactInfoBucket>();
            ArrayList<ContactInfoBucket> localData = WSUtil.getContactInfoList(null);
            List<String> sendedList = FriendInviteModel.getSendedList();

            // Rows follow the order of phones, not of the contacts. A number listed twice, or
            // shared by two contacts, yields a row each time it matches.
            for (String phone : phones) {
                for (ContactInfoBucket info : localData) {
                    if (info.phone.equals(phone)) {
                        // sended is true when the number appears anywhere in the send history, and
                        // count is how often it appears: a history of A, B, A gives A a count of 2
                        // and B a count of 1. Numbers never sent keep the count the bucket already
                        // had.
                        info.sended = sendedList.contains(info.phone);
                        if (info.sended) {
                            info.count = Collections.frequency(sendedList, info.phone);
                        }
                        inviteItems.add(info);
                    }
                }
            }

            adapter = new FriendManageInviteListArrayAdapter(this, inviteItems, mConnection);
            inviteList.setAdapter(adapter);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private BroadcastReceiver inviteFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                makeInfo(intent.getStringExtra("phoneNumber"));
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        try {
            PermissionChecker.getInstance().procResult(this, requestCode, permissions, grantResults, new PermissionChecker.PermissionCheckerCompleteListener() {
                @Override
                public void onComplete(boolean ret, PermissionChecker.PermissionE permE) {
                    // Only a granted SMS request makes the adapter send. Other request codes, or a
                    // denial, do nothing here.
                    if (ret && PermissionChecker.PermissionE.getByValue(requestCode) == PermissionChecker.PermissionE.SMS) {
                        adapter.sendSMS();
                    }
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    /**
     * 1234 is the SMS app the adapter opened; the number it was opened for is in the status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            try {
                String phone = WSUtil.getStatus(WSStatusTypeEnum.lastSmsRequestPhone);
                // Every row with the number stored in lastSmsRequestPhone gets one more send,
                // whatever resultCode the SMS app returned. Only the in-memory rows change, and
                // the adapter is told to redraw.
                for (ContactInfoBucket c : adapter.getItems()) {
                    if (c.phone.equals(phone)) {
                        c.count += 1;
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
