/*
 * Runs the friend-management screen. It shows how many friends have status codes "2" and "3" and
 * how many groups exist, opens the hidden, block, add, group and invite screens, and runs a friend
 * sync when asked. A sync stores the current time as the synchro status and shows a progress ring.
 * A worker thread then promotes earlier contact matches, asks the server to refresh friend info
 * for the device's contact phones, and always broadcasts the all-friend-refresh action.
 * RefreshTime receives that action, hides the ring and redraws the last-sync label. ProfileRequest
 * reacts to the profile-sync action by queuing a profile request for the whole list.
 */
package com.mellevan.withsea.more.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.friend.FriendInfoAllRefresh;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.friend.serviceworker.VesselProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPGroupModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FriendManageActivity extends WSAppCompatActivity implements View.OnClickListener {

    /**
     * Entry rows for the other screens; setEvent gives each of them this activity as click
     * listener, and onClick tells them apart by equality.
     */
    private View goHiddenFriend, goBlockFriend, goAddFriend, goGroupMgt, goInvite;
    private ImageView goSynchro;
    /**
     * Shows when the last sync started, and is empty when no synchro status is stored.
     */
    private TextView lastSynchroTime;

    /**
     * Count badges, reloaded on every onResume so that returning from a child screen shows current
     * numbers.
     */
    private TextView hiddenFriendCount, blockFriendCount, groupMgtCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setMember must run before setLastTime and setEvent because both use the views it
            // looks up; the first exception skips every later step, including receiver
            // registration, and is only logged.
            setContentView(R.layout.more_friend_manage_activity);
            setMember();
            setLastTime();
            setEvent();
            setBackTitle(getString(R.string.title_activity_friend_manage));
            registReceiver();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * findViewById returns null for an id missing from the layout, so such a gap surfaces as an
     * exception in setLastTime or setEvent rather than here.
     */
    public void setMember() throws WSException {
        try {
            goHiddenFriend = findViewById(R.id.go_hidden_friend);
            goBlockFriend = findViewById(R.id.go_block_friend);
            goAddFriend = findViewById(R.id.go_add_friend);
            goGroupMgt = findViewById(R.id.go_group_mgt);
            goSynchro = findViewById(R.id.go_synchro);
            lastSynchroTime = findViewById(R.id.last_synchro_time);
            hiddenFriendCount = findViewById(R.id.hidden_friend_count);
            blockFriendCount = findViewById(R.id.block_friend_count);
            groupMgtCount = findViewById(R.id.group_mgt_count);
            goInvite = findViewById(R.id.go_friend_invite);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * An empty synchro status clears the label; otherwise the label is the resource prefix, one
     * space, then the stored time string, e.g. prefix "P" and time "T" give "P T".
     */
    public void setLastTime() throws WSException {
        try {
            if (WSUtil.getStatus(WSStatusTypeEnum.synchro).isEmpty()) {
                lastSynchroTime.setText("");
            } else {
                lastSynchroTime.setText(getResources().getString(R.string.label_last_synchro_time) + " " + WSUtil.getStatus(WSStatusTypeEnum.synchro));
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setEvent() throws WSException {
        try {
            goHiddenFriend.setOnClickListener(this);
            goBlockFriend.setOnClickListener(this);
            goAddFriend.setOnClickListener(this);
            goSynchro.setOnClickListener(this);
            goGroupMgt.setOnClickListener(this);
            goInvite.setOnClickListener(this);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Counts are read fresh from the models on each resume; a failure is logged and leaves
            // the previous badge text in place.
            int hiddenFCount = FriendModel.getFriendCount("2");
            int blockFCount = FriendModel.getFriendCount("3");
            int groupCount = WithPOPGroupModel.getGroupCount();

            // Appending "" turns the int into a String; passing the int to setText would treat it
            // as a string resource id.
            hiddenFriendCount.setText(hiddenFCount + "");
            blockFriendCount.setText(blockFCount + "");
            groupMgtCount.setText(groupCount + "");
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onClick(View v) {

        try {
            if(v.equals(goHiddenFriend)) {
                Intent itnt = new Intent(this, FriendManageHiddenActivity.class);
                startActivity(itnt);
            }else if(v.equals(goBlockFriend)) {
                Intent itnt = new Intent(this, FriendManageBlockActivity.class);
                startActivity(itnt);
            }else if(v.equals(goAddFriend)) {
                Intent itnt = new Intent(this, FriendManageAddActivity.class);
                startActivity(itnt);
            }else if(v.equals(goGroupMgt)){
                Intent itnt = new Intent(this, GroupManageActivity.class);
                startActivity(itnt);
            }else if(v.equals(goSynchro)){
                // Place and place name come from stored status values; the name is used only in
                // the blocking dialog below.
                String place = WSUtil.getStatus(WSStatusTypeEnum.place);
                String placeName = WSUtil.getStatus(WSStatusTypeEnum.placeName);
                // Friend info cannot be reloaded at an MPS location
                if(place.equals("MPS")){
                    // The dialog uses the alert_view layout with the place name put in place of
                    // the "#place" token; its single confirm button has no handler, so it only
                    // closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = factory.inflate(R.layout.alert_view,null);
                    TextView title = (TextView)view.findViewById(R.id.alertTitle);
                    title.setText(R.string.label_friend_info_reload);
                    TextView comment = (TextView)view.findViewById(R.id.alertContent);
                    comment.setText(getString(R.string.msg_cannot_friend_info_reload).replace("#place",placeName));
                    alert.setView(view);
                    alert.setNegativeButton(getApplicationContext().getResources().getString(R.string.menu_item_confirm), null);
                    // show() returns the created dialog, which AlertDialogCustomUtil then
                    // restyles.
                    AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                }else{
                    // The time is stored before the request starts, so the label shows when this
                    // sync began, even if it later fails.
                    WSUtil.setStatus(WSStatusTypeEnum.synchro,WSUtil.getCurrentTimeStr());
                    showRingProgressServerRequest();
                    // Contact queries and the server call run off the main thread; the only way
                    // back to the UI is the broadcast sent in finally.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recommended friends found in the contacts become friends first,
                                // under their contact names, and the server is told.
                                addFriendByPhoneNumber();
                                FriendInfoAllRefresh friendInfoRefresh = new FriendInfoAllRefresh(mConnection);
                                // Contact phones are joined with "|", e.g. ["A", "B"] becomes
                                // "A|B".
                                String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");
                                friendInfoRefresh.requestWebService(phonesStr);
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }finally {
                                // Sent in finally so it goes out even when the contact step or
                                // request throws, which lets RefreshTime take down the progress
                                // ring in every case.
                                Intent intent = new Intent("com.mellevan.ALL_FRIEND_REFRESH_INTENT");
                                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(intent);
                            }
                        }
                    });
                    th.start();
                }
            }else if(v.equals(goInvite)){
                Intent itnt = new Intent(this, FriendManageInviteActivity.class);
                startActivity(itnt);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    private void registReceiver() throws WSException {
        try {
            // This filter matches the action the sync thread broadcasts, closing the loop started
            // by the goSynchro click.
            registWSReceiver(RefreshTime, new IntentFilter("com.mellevan.ALL_FRIEND_REFRESH_INTENT"));
            registWSReceiver(ProfileRequest, new IntentFilter("com.mellevan.PROFILE_SYNC_INTENT"));
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Runs on the sync thread. Each entry from getBeforeFriendList whose phone string exactly
     * equals a contact phone gets status "1", is renamed, and has a StatusSyncWorker queued on
     * mConnection. Entries without a match stay as they are, and the first failure stops the loop
     * and is rethrown to the caller.
     */
    private void addFriendByPhoneNumber() throws WSException {
        try {
            ArrayList<FriendModel> localPhones = FriendModel.getBeforeFriendList();
            List<String> appPhones = WSUtil.getContactList();

            for (FriendModel fm : localPhones) {
                if (appPhones.contains(fm.getPHONE())) {
                    FriendModel.changeStatus(fm.getFRIENDSEQ(), "1");
                    // The new name is whatever getPhoneNickName finds, which is null when the
                    // contacts have no row for the number.
                    FriendModel.changeName(fm.getFRIENDSEQ(), getPhoneNickName(fm.getPHONE()));
                    StatusSyncWorker statusSyncWorker = new StatusSyncWorker(getApplicationContext());
                    statusSyncWorker.init(fm.getFRIENDSEQ());
                    this.mConnection.work(statusSyncWorker);
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Queries the contacts PhoneLookup filter URI with the number URL-encoded and returns the
     * display name of the first row. It returns null when the query gives no cursor or an empty
     * one, and any failure is rethrown with the phone number attached as exception data.
     */
    public String getPhoneNickName(String phoneNumber) throws WSException {
        String userName = null;

        try {
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            Cursor cursor = getApplication().getContentResolver().query(uri, projection, null, null, null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userName = cursor.getString(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("phoneNumber",phoneNumber);
            throw new WSException(e).setExceptionData(data);
        }

        return userName;
    }

    /**
     * On the profile-sync action it stores a new sync time and queues an ALL-type profile request
     * starting from the friend sequence that getOneFriendSeqLarge("0") returns. Place "SHORE"
     * selects ProfileRequestWorker and any other place selects the vessel worker; both branches
     * show the progress ring.
     */
    private BroadcastReceiver ProfileRequest = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                WSUtil.setStatus(WSStatusTypeEnum.synchro,WSUtil.getCurrentTimeStr());
                if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")){
                    ProfileRequestWorker worker = new ProfileRequestWorker(getApplicationContext());
                    String friendSeq = FriendModel.getOneFriendSeqLarge("0");
                    worker.init(friendSeq, ProfileRequestWorker.ProfileRequestWorkerType.ALL);
                    mConnection.work(worker);
                    showRingProgressServerRequest();
                }else{
                    VesselProfileRequestWorker worker = new VesselProfileRequestWorker(getApplicationContext());
                    String friendSeq = FriendModel.getOneFriendSeqLarge("0");
                    worker.init(friendSeq, VesselProfileRequestWorker.VesselProfileRequestWorkerType.ALL);
                    mConnection.work(worker);
                    showRingProgressServerRequest();
                }
            }catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * Ends a sync on this screen by hiding the ring and rereading the stored sync time into the
     * label.
     */
    private BroadcastReceiver RefreshTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                disableRingProgress();
                setLastTime();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };


}
