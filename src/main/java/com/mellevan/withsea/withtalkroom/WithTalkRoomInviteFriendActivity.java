/*
 * Lets the user choose friends to invite into the existing talk room named by the roomseq intent
 * extra. On resume, on shore it refreshes friend data on a background thread and broadcasts the
 * same-boundary friend seqs locally; otherwise it sends a boundaryFriendRequest through the
 * service. FriendLocationReceiver rebuilds the list with in-boundary friends first and all other
 * friends after them. A nickname filter narrows that list without changing its order.
 * seqFilterCount, the number of in-boundary rows currently shown, is shared by the filter, getView
 * and the two select-all headers. Selected seqs collected in checks go to WithTalkInviteWorker
 * from the confirm menu item, and the activity finishes when the room-in response broadcast
 * arrives.
 */
package com.mellevan.withsea.withtalkroom;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendInfoAllRefresh;
import com.mellevan.withsea.friend.FriendLocationHelper;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclBoundaryFriendRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JamoUtils;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkInviteWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONObject;

public class WithTalkRoomInviteFriendActivity extends WSAppCompatActivity {

    private WithTalkAddFriendListAdapter adapter;
    private EditText searchEditText;
    private TextView currentPosition;

    private ListView friendList;

    /**
     * Friends in the current boundary. publishResults tests membership here to count in-boundary
     * rows after filtering; these are the same FriendModel instances held in originalItems.
     */
    private ArrayList<FriendModel> seqItems ;
    /**
     * Unfiltered row list with the in-boundary block first; the filter snapshots it. It is also
     * the lock for itself and seqItems, because performFiltering reads it off the main thread.
     */
    private ArrayList<FriendModel> originalItems ;


    /**
     * Seqs of friends already in the room, loaded once in onCreate; their rows are greyed out and
     * skipped by both select-all handlers.
     */
    private List<String> joins;
    /**
     * Seqs of the currently selected friends. Menu item 1 is enabled only while this is non-empty,
     * and inviteFriend sends it.
     */
    private List<String> checks;
    private ProgressDialog ringProgressDialog;

    /**
     * Kept from onCreateOptionsMenu so the checkbox and select-all handlers can toggle menu item
     * 1.
     */
    private Menu menu;
    private String roomseq;
    /**
     * Seq of the first row in each block. getView shows the in-boundary or out-of-boundary header
     * only on the row whose seq matches; an empty value shows no header.
     */
    private String inBoundaryFirst = "",noBoundaryFirst = "";
    private ArrayList<String> seqlist;
    /**
     * Current state of each select-all header: false means the next tap selects the block, true
     * means it clears it.
     */
    private Boolean checkBooleanIn = false,checkBooleanNo = false;
    /**
     * Number of leading rows that are in-boundary. Rows at or past this position are drawn
     * disabled, and the select-all loops split the list at this index.
     */
    private int seqFilterCount = 0;
    private TextView allCheckInboundary;
    private TextView allCheckNoboundary;
    /**
     * Set to true by any select-all tap that selected at least one row and never set back to false
     * in this code. After that, every header tap refreshes the list and flips that header's state.
     */
    private Boolean checkflag = false;
    /**
     * Block name last passed to setCheckable: "in", or any other value meaning the out-of-boundary
     * block.
     */
    private String value = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            setContentView(R.layout.withtalk_withtalkroom_addfriend_activity);

            setBackTitle(this.getString(R.string.title_activity_with_talk_room_add_friend));

            getSupportActionBar().setElevation(0);

            // The room being invited to; it is also handed to WithTalkInviteWorker.
            roomseq = getIntent().getStringExtra("roomseq");

            joins = WithTalkRoomModel.getJoinsSeqList(roomseq);

            checks = new ArrayList<String>();
            seqItems = new ArrayList<FriendModel>();
            originalItems = new ArrayList<>();
            friendList = (ListView) findViewById(R.id.add_friend_list);
            adapter = new WithTalkAddFriendListAdapter(this);
            friendList.setAdapter(adapter);
            currentPosition = (TextView) findViewById(R.id.current_position);
            // Shows the current place name, the same value getView compares against each friend's
            // last place.
            currentPosition.setText(WSUtil.getStatus(WSStatusTypeEnum.placeName));
            searchEditText = (EditText) findViewById(R.id.search_edit);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    try {
                        friendList.smoothScrollToPosition(0);
                        WithTalkAddFriendListAdapter adapter = (WithTalkAddFriendListAdapter) friendList.getAdapter();
                        // Each edit re-runs FriendNameFilter on the filter's worker thread;
                        // publishResults then replaces the rows and recomputes seqFilterCount.
                        adapter.getFilter().filter(editable);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // Registered here, before onResume starts the first load, so the location broadcast
            // from that load has a receiver.
            registReceiver();

        }catch (Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * 액티비티 재시작 직전 해야할 작업
     */
    public void onResume() {
        super.onResume();
        try{
            //진행 다이얼로그창 생성
            this.ringProgressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.msg_wait_for_a_minute), this.getResources().getString(R.string.msg_receive_data), true);

            // 육지일 경우는 FriendInfoAllRefresh 호출 
            if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")){
       
            	// On shore the refresh runs off the main thread. Its result reaches
            	// FriendLocationReceiver through the local broadcast below, and the dialog is
            	// dismissed in finally whether or not the refresh succeeded.
            	new Thread(new Runnable() {
                    public void run() {
                        try{
                        	FriendInfoAllRefresh friendInfoRefresh = new FriendInfoAllRefresh(mConnection);
                    		friendInfoRefresh.requestWebService("");
                    		
                    		List<String> sameBoundaryFriends = FriendModel.getFriendSeqListInSameBoundary();
                    		String sameBoundaryFriendStr = "";
							for(String friendSeq : sameBoundaryFriends){
								// Joins the seqs with commas, e.g. [12, 7, 30] becomes "12,7,30".
								// An empty list yields "", which the receiver reduces to no seqs
								// at all.
								sameBoundaryFriendStr += sameBoundaryFriendStr.isEmpty() ? friendSeq : "," +friendSeq;
							}
							Intent itnt = new Intent("com.mellevan.SAME_BOUNDRY_FRIEND_INTENT");
							itnt.putExtra("friendSeqs", sameBoundaryFriendStr);
							// pik, place and date are sent empty; the receiver writes them into
							// friend locations only when the place status is VESSEL.
							itnt.putExtra("pik", "");
							itnt.putExtra("place", "");
							itnt.putExtra("date", "");
							LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
                        }
                        catch (Exception e) {
                        	WSUtil.saveExceptionInfo(new WSException(e));
                        }
                        finally{
                        	ringProgressDialog.dismiss();
                        }
                    }
                }).start(); 
            }
            // 해상일 경우는 boundaryFriendRequest 요청
            else{
                // At sea the list comes from a boundaryFriendRequest sent through the service
                // rather than from a local refresh.
                getBoundryFriendsInfo();
            }
        }catch (Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * Builds the boundaryFriendRequest message that getBoundryFriendsInfo runs. The header carries
     * work and accountSeq, and the body carries friendSeqs, the comma-joined seqs of every friend
     * from getFriendList("1"). On any exception the error is saved and null is returned.
     */
    private WSSMessenger worker = new WSSMessenger() {
        @Override
        public JSONObject work(WSSData data) {
            JSONObject jsonobj = null;
            try {

                List<FriendModel> list = FriendModel.getFriendList("1");
                String friendSeqs = "";
                for (FriendModel fm : list) {
                    if (friendSeqs.isEmpty())
                        friendSeqs += fm.getFRIENDSEQ();
                    else
                        friendSeqs += "," + fm.getFRIENDSEQ();
                }

                WSSMessgeMaker maker = new WSSMessgeMaker();
                maker.setHeader("work", "boundaryFriendRequest");
                maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                maker.setBody("friendSeqs", friendSeqs);


                jsonobj = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclBoundaryFriendRequest.class);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return jsonobj;
        }

    };

    /**
     * 브로드케스트 리시버 등록
     *
     * @throws WSException
     */
    private void registReceiver() throws WSException {
        try{
            // The same-boundary broadcast rebuilds the rows; the room-in response closes the
            // screen.
            registWSReceiver(FriendLocationReceiver, new IntentFilter("com.mellevan.SAME_BOUNDRY_FRIEND_INTENT"));
            registWSReceiver(withTalkRoomInResponseReceiver, new IntentFilter("com.mellevan.WITH_TALK_IN_RESPONSE_INTENT"));
        }catch (Exception e)
        {
            throw new WSException(e);
        }

    }

    /**
     * Rebuilds the whole list from the comma-separated friendSeqs extra. In-boundary friends come
     * first, sorted; all remaining friends from getFriendList("1") follow, sorted with the same
     * comparator.
     */
    BroadcastReceiver FriendLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            try{
                // Everything is cleared first, so a reload replaces the rows rather than appending
                // to them.
                adapter.clear();
                synchronized (originalItems) {
                    seqItems.clear();
                    originalItems.clear();
                }
                inBoundaryFirst = "";
                noBoundaryFirst = "";

                String[] seqarr = intent.getStringExtra("friendSeqs").split(",");
                String pik = intent.getStringExtra("pik");
                String place = intent.getStringExtra("place");
                String date = intent.getStringExtra("date");

                if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {

                    // Only at sea are the received pik, place and date stored on each listed
                    // friend.
                    for (String fSeq : seqarr) {
                        FriendModel.updateFriendLocation(fSeq,place, pik, date);

                    }

                }


                // Cleans the seq list: removeAll drops every empty and null entry and the HashSet
                // drops duplicates, e.g. "7,3,,7" becomes {7, 3}. Set order is arbitrary, which
                // the adapter sort below makes irrelevant.
                seqlist = new ArrayList<String>(Arrays.asList(seqarr));
                seqlist.removeAll(Arrays.asList("", null));
                HashSet<String> hs = new HashSet<>(seqlist);
                seqlist = new ArrayList<String>(hs);

                for (String seq : seqlist) {

                    FriendModel inBoundaryFriend = FriendModel.getFriendDataBySeq(seq);
                    adapter.add(inBoundaryFriend);
                    synchronized (originalItems) {
                        seqItems.add(inBoundaryFriend);
                    }

                }
                // Sorting once all in-boundary rows are added, and before the others are appended,
                // keeps this block together at the top.
                adapter.sort(new WithTalkRoomInviteFriendComparator<FriendModel>(ctx));

                // With no in-boundary seqs the method stops here; the list and originalItems stay
                // empty.
                if (seqlist.size() == 0) {
                    adapter.notifyDataSetChanged();
                    ringProgressDialog.dismiss();
                    return;
                }

                // After sorting, row 0 is the first in-boundary friend and gets the in-boundary
                // header; seqFilterCount marks where the checkable rows end.
                inBoundaryFirst = adapter.getItem(0).getFRIENDSEQ();
                seqFilterCount = seqItems.size();


                List<FriendModel> list = FriendModel.getFriendList("1");
                Collections.sort(list, new WithTalkRoomInviteFriendComparator<FriendModel>(ctx));

                for (FriendModel fm : list) {
                    // Friends already listed as in-boundary are skipped, so each seq appears once.
                    // The first friend appended marks the start of the out-of-boundary block.
                    if (seqlist.contains(fm.getFRIENDSEQ())) {
                        continue;
                    } else {
                        adapter.add(fm);
                        if (noBoundaryFirst.isEmpty())
                            noBoundaryFirst = fm.getFRIENDSEQ();
                    }
                }

                // originalItems copies the final adapter order, using the same instances as
                // seqItems, which the filter and publishResults both rely on.
                for (int k = 0; k < adapter.getCount(); k++) {
                    synchronized (originalItems) {
                        originalItems.add(adapter.getItem(k));
                    }
                }

                adapter.notifyDataSetChanged();
                ringProgressDialog.dismiss();

            }catch (Exception e)
            {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * Hands worker to the service through mConnection. The reload menu item also calls this,
     * whatever the place status.
     */
    private void getBoundryFriendsInfo() throws WSException {

        try{
            mConnection.work(new WSSWorker() {
                @Override
                public void doWork(WSService service) {
                    try {
                        service.serviceWork(worker);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        }catch (Exception e)
        {
            throw new WSException(e);
        }

    }


    /**
     * Handles the WITH_TALK_IN_RESPONSE broadcast received after an invitation is sent.
     */
    BroadcastReceiver withTalkRoomInResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{

                withTalkRoomInResponseDone(intent);

            }catch (Exception e)
            {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * Closes the progress dialog, then finishes with RESULT_CANCELED, passing the broadcast's
     * roomSeq under the key roomseq, the key this activity itself reads on start.
     */
    private void withTalkRoomInResponseDone(Intent intent) throws WSException {
        try{

            disableRingProgress();

            String roomseq = intent.getStringExtra("roomSeq");
            Intent sendIntent = new Intent();
            sendIntent.putExtra("roomseq", roomseq);
            setResult(RESULT_CANCELED, sendIntent);
            finish();

        }catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    private void inviteFriend() throws WSException {

        try{
            // Sends nothing when no friend is selected. In that case the confirm item, already
            // disabled by onOptionsItemSelected, stays disabled until a checkbox is ticked.
            if(checks.size() != 0){

                showRingProgressServerRequest();

                WithTalkInviteWorker worker = new WithTalkInviteWorker(roomseq,checks);
                mConnection.work(worker);
            }
        }catch (Exception e)
        {
            throw new WSException(e);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try{
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.with_talk_room_add_friend, menu);
            // Item 1 is the item the selection handlers toggle; it starts disabled because checks
            // is still empty.
            menu.getItem(1).setEnabled(false);
            this.menu = menu;
        }catch (Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            int id = item.getItemId();

            // Reload re-requests boundary friends even on shore.
            if (id == R.id.reload) {
                getBoundryFriendsInfo();
                Toast.makeText(getApplication(), R.string.msg_friend_reload, Toast.LENGTH_SHORT).show();
            }

            if (id == R.id.confirm) {
                // Disabled before sending, so a second tap cannot start another invite.
                item.setEnabled(false);
                inviteFriend();
            }

        }catch (Exception e)
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter whose filter and getView read the activity's seqFilterCount, inBoundaryFirst,
     * noBoundaryFirst, joins and checks.
     */
    public class WithTalkAddFriendListAdapter extends ArrayAdapter<FriendModel> implements Filterable {

        FriendNameFilter filter;

        private class FriendNameFilter extends Filter {

            /**
             * Runs on the Filter worker thread, so it works only on a copy of originalItems taken
             * under its lock.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                ArrayList<FriendModel> originalSnapshot;
                synchronized (originalItems) {
                    originalSnapshot = new ArrayList<FriendModel>(originalItems);
                }
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<FriendModel> filteredList = new ArrayList<FriendModel>();
                    char[] filterarr = constraint.toString().toCharArray();
                    // Each nickname is tested with JamoUtils.isFilterContain against the raw
                    // characters and their getJaMoArray form. The snapshot order is kept, so
                    // in-boundary matches stay in front.
                    char[] filterjamo = JamoUtils.getJaMoArray(filterarr);
                    Character[] filterbox = ArrayUtils.toObject(filterjamo);
                    Integer.getInteger(constraint.toString(), -1);
                    for (int i = 0; i < originalSnapshot.size(); i++) {
                        boolean toAdd = false;
                        FriendModel fModel = originalSnapshot.get(i);
                        String oristr = fModel.getNICKNAME();
                        toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr);
                        if (toAdd) {
                            filteredList.add(fModel);
                        }
                    }
                    result.values = filteredList;
                    result.count = filteredList.size();

                    // The filtered in-boundary count is set in publishResults, on the main thread,
                    // together with the rows. getView and the in-boundary select-all loop both
                    // treat the first seqFilterCount rows as the in-boundary block.

                } else {

                    // An empty or null constraint restores the full unfiltered list.
                    result.values = originalSnapshot;
                    result.count = originalSnapshot.size();

                }
                return result;
            }

            /**
             * Runs on the main thread and replaces the rows and seqFilterCount together. Example:
             * original [A, B in-boundary; C out] with a query matching B and C gives rows [B, C]
             * and seqFilterCount 1, so only B is checkable.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                WithTalkAddFriendListAdapter.this.clear();
                WithTalkAddFriendListAdapter.this.addAll((ArrayList<FriendModel>) results.values);
                int inBoundaryCount = 0;
                for (FriendModel fm : (ArrayList<FriendModel>) results.values) {
                    if (seqItems.contains(fm)) {
                        inBoundaryCount++;
                    }
                }
                seqFilterCount = inBoundaryCount;
                WithTalkAddFriendListAdapter.this.notifyDataSetChanged();
            }
        }

        private void makeFilter() {
            filter = new FriendNameFilter();
        }

        /**
         * Returns the single filter built in the constructor, so every filter call goes through
         * one Filter instance.
         */
        @Override
        public Filter getFilter() {
            return filter;
        }

        public WithTalkAddFriendListAdapter(Context context) {
            super(context, 0);
            makeFilter();
        }

        /**
         * Binds a new or recycled row. Every visual property is set in both branches, because
         * convertView may still carry another friend's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withtalk_withtalkroom_addfriend_list_row, parent, false);
                }

                FriendModel item = getItem(position);

                // Only the row matching the stored seq shows the header, so if filtering hides
                // that friend, no in-boundary header appears.
                if (item.getFRIENDSEQ().equals(inBoundaryFirst)) {
                    convertView.findViewById(R.id.inboundary).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.inboundary).setVisibility(View.GONE);
                }

                if (item.getFRIENDSEQ().equals(noBoundaryFirst)) {
                    convertView.findViewById(R.id.noboundary).setVisibility(View.VISIBLE);

                }
                else {
                    convertView.findViewById(R.id.noboundary).setVisibility(View.GONE);
                }

                String name = item.getNICKNAME();

                TextView friendname = (TextView) convertView.findViewById(R.id.friend_name);

                friendname.setText(name);

                ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The profile bitmap is fetched again on every bind.
                Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());


                iv.setImageBitmap(pic);
                LinearLayout checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                checkLayout.setSoundEffectsEnabled(false);

                final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
                // The tag carries the friend seq, so the click handler knows which entry to add to
                // or remove from checks.
                check.setTag(item.getFRIENDSEQ());
                check.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox)v;

                        if (cb.isChecked() == true) {
                            checks.add(v.getTag().toString());
                        } else {
                            checks.remove(v.getTag().toString());
                        }

                        // 초대 버튼 활성화 눌러져야 활성화 눌러지지 않아야 비활성화
                        if (checks.size() == 0) {
                            menu.getItem(1).setEnabled(false);
                        } else {
                            menu.getItem(1).setEnabled(true);
                        }
                    }
                });


                // A tap anywhere on the row is forwarded to its checkbox, so the same handler
                // updates checks and the menu item.
                checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CheckBox cb = (CheckBox) v.findViewById(R.id.check);

                        cb.performClick();
                    }
                });

                // Checked state is restored from checks, since a recycled view may show another
                // friend's state.
                if (checks.contains(check.getTag())) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }


                TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);
                // Clears the profile message on the model itself before the location view is built
                // from it.
                item.setPROFILEMESSAGE("");

                TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
                FriendLocationHelper.makeLocationViewWithMsg(getContext(), item, rdate, rowMsg);

                // Enabled state and colours are reset first, so a recycled row that was disabled
                // does not stay disabled.
                check.setEnabled(true);
                checkLayout.setEnabled(true);
                friendname.setTextColor(Color.BLACK);
                checkLayout.setBackgroundColor(getResources().getColor(R.color.color_menu_default));
                // Rows past the in-boundary block are disabled and greyed. Among those, a friend
                // whose last place equals the current place name has its date text replaced by
                // "?".
                if (position >= seqFilterCount) {
                    check.setEnabled(false);
                    friendname.setTextColor(Color.GRAY);
                    rdate.setTextColor(Color.GRAY);
                    checkLayout.setBackgroundColor(getResources().getColor(R.color.color_background_disabled));
                    checkLayout.setEnabled(false);
                    if (item.getLASTPLACE().equals(WSUtil.getStatus(WSStatusTypeEnum.placeName))) {
                        rdate.setText("?");
                    }
                }
                // Friends already in the room are greyed and disabled whichever block they are in.
                for (String joinseq : joins) {
                    if (joinseq.equals(item.getFRIENDSEQ())) {
                        friendname.setTextColor(Color.GRAY);
                        rdate.setTextColor(Color.GRAY);
                        checkLayout.setBackgroundColor(getResources().getColor(R.color.color_background_disabled));
                        checkLayout.setEnabled(false);
                        check.setEnabled(false);
                    }
                }

                // Each row layout carries both select-all headers. These fields point at the views
                // of the row just bound, and setEvent attaches the handlers to them.
                allCheckInboundary = (TextView)convertView.findViewById(R.id.all_check_inboundary);
                allCheckNoboundary = (TextView)convertView.findViewById(R.id.all_check_noboundary);

                setEvent();

            }
            catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return convertView;
        }

        private  void  setEvent() throws WSException{

            try{

                allCheckInboundary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The first tap selects every non-member row among the first
                            // seqFilterCount rows; the next tap, with checkBooleanIn true,
                            // unselects them. Example: rows [A, B] in-boundary with B already in
                            // the room and seqFilterCount 2: only A is added to checks, and
                            // checkBooleanIn becomes true.
                            if(!checkBooleanIn){
                                for(int i=0; i<seqFilterCount; i++){
                                    if( !joins.contains(getItem(i).getFRIENDSEQ()) ){
                                        setChecked(true,i);
                                        checkflag = true;
                                    }
                                }
                                // setCheckable refreshes the list and updates the menu item only
                                // when checkflag is true.
                                setCheckable(checkflag, true, "in");
                            }else{
                                for(int i=0; i<seqFilterCount; i++){
                                    if( !joins.contains(getItem(i).getFRIENDSEQ()) ){
                                        setChecked(false,i);
                                    }
                                }
                                setCheckable(checkflag, false, "in");
                            }

                        }catch (Exception e)
                        {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });

                allCheckNoboundary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Same toggle for the rows from seqFilterCount up to the list count.
                            // These rows are selected here even though their own checkboxes are
                            // disabled.
                            if(!checkBooleanNo){
                                // The out-of-boundary block starts at seqFilterCount, the number
                                // of in-boundary rows currently shown, filtered or not.
                                for(int i=seqFilterCount; i<friendList.getCount(); i++){
                                    if( !joins.contains(getItem(i).getFRIENDSEQ()) ){
                                        setChecked(true,i);
                                        checkflag = true;
                                    }
                                }
                                setCheckable(checkflag, true, "no");
                            }else{
                                for(int i=seqFilterCount; i<friendList.getCount(); i++){
                                    if( !joins.contains(getItem(i).getFRIENDSEQ()) ){
                                        setChecked(false,i);
                                    }
                                }
                                setCheckable(checkflag, false, "no");
                            }

                        }catch (Exception e)
                        {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });

            }catch (Exception e)
            {
                throw new WSException(e);
            }
        }
    }

    /**
     * seq is an adapter position, not a friend seq. Selecting never adds a duplicate to checks,
     * and the model's ISCHECKED flag is set to match.
     */
    private  void  setChecked(Boolean check, int seq) throws WSException{

        try{
            if(check){

                FriendModel fm = adapter.getItem(seq);

                 if(!checks.contains(fm.getFRIENDSEQ())){
                     checks.add(fm.getFRIENDSEQ());
                 }

            }else{

                FriendModel fm = adapter.getItem(seq);

                checks.remove(fm.getFRIENDSEQ());
            }

            adapter.getItem(seq).setISCHECKED(check);

        }catch (Exception e)
        {
            throw new WSException(e);
        }
    }

    /**
     * The checkflag parameter shadows the field. falg is the new toggle state, stored for the
     * block named by va, and when checkflag is false nothing but value changes.
     */
    private  void  setCheckable(Boolean checkflag, Boolean falg, String va) throws WSException{

        try{
            value = va;

            if(checkflag){
                // The refresh makes getView re-read checks, so every visible checkbox matches the
                // new selection.
                adapter.notifyDataSetChanged();

                // 초대 버튼 활성화 눌러져야 활성화 눌러지지 않아야 비활성화
                if (checks.isEmpty()) {
                    menu.getItem(1).setEnabled(false);
                } else {
                    menu.getItem(1).setEnabled(true);
                }

                // "in" updates the in-boundary toggle; any other value updates the out-of-boundary
                // one.
                if(value.equals("in")){
                    checkBooleanIn = falg;
                }else{
                    checkBooleanNo = falg;
                }
            }
        }catch (Exception e)
        {
            throw new WSException(e);
        }
    }

}
