/*
 * Runs the menu screen for one talk room: the room title, an alarm toggle, an add-joiner entry, an
 * exit button and a list of joiners with the current account pinned first. setParams must supply
 * the room seq and connection before the view is built. onCreateView loads the room model and
 * wires the buttons, and onActivityCreated then builds the list adapter through setMemberList.
 * Public methods let other code refresh the title, rows or button layout after events. Add and
 * exit actions branch on the room kind and the stored transmissionQuality status, sending workers
 * through the shared connection or opening the invite screen.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.VesselProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.withtalkroom.GroupRoomJoinerModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomLastMsgModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkExitWorker;
import com.mellevan.withsea.withtalkroom.RoomExitAsyncTask;
import com.mellevan.withsea.withtalkroom.WithTalkRoomInviteFriendActivity;

import java.util.List;

/**
 * Extends ListFragment so rows come from the adapter attached in setMemberList; the fragment
 * itself handles its button clicks.
 */
public class WithTalkMenuFragment extends ListFragment implements View.OnClickListener {

    /**
     * Room key behind every model lookup; restored from saved state in onCreateView and written
     * back in onSaveInstanceState.
     */
    private String roomseq;
    /**
     * Holds the last joiner seq seen when add is pressed in a kind "P" room;
     * setAddFriendInfoRefresh reads it back.
     */
    private String reFreshFriendSeq;
    /**
     * Loaded once in onCreateView; the alarm toggle flips its ISALARM value in memory.
     */
    private WithTalkRoomModel roommodel;
    private WithTalkFriendListAdapter adapter;
    private LinearLayout addJoin, buttonLayout;
    private RelativeLayout alarmBtn;
    private RelativeLayout exitBtn;
    /**
     * Set only through setParams and not saved to the bundle; profile-request and exit workers are
     * sent through it.
     */
    private WSSConnection mConnection;
    private TextView titleView;
    /**
     * Read from status in onCreateView and compared with the room's CREATEPIK to decide ownership.
     */
    private String currentPik = null;
    private TextView alert_title, alert_content;

    /**
     * Must run before onCreateView, which loads the room by roomseq.
     */
    public void setParams(String roomseqParam, WSSConnection connection) {
        roomseq = roomseqParam;
        mConnection = connection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.withtalk_withtalkroom_menulist, container, false);
            titleView = (TextView) v.findViewById(R.id.room_title);

            // The title is taken from the host activity, so it matches what that activity shows.
            setMenuTitle();

            currentPik = WSUtil.getStatus(WSStatusTypeEnum.pik);

            // After recreation the bundle value replaces whatever setParams gave, so the room
            // still resolves.
            if (savedInstanceState != null) {
                roomseq = savedInstanceState.getString("roomseq");
            }

            roommodel = WithTalkRoomModel.getRoomDataBySeq(roomseq);
            addJoin = (LinearLayout) v.findViewById(R.id.add_join);
            addJoin.setOnClickListener(this);

            alarmBtn = (RelativeLayout) v.findViewById(R.id.alarmbtn);
            alarmBtn.setOnClickListener(this);
            TextView alarmTxt = (TextView) alarmBtn.findViewById(R.id.alarmbtn_switch);

            // The initial label mirrors the stored flag: only "Y" shows the on icon and colour,
            // and any other value shows off.
            if (roommodel.getISALARM().equals("Y")) {
                alarmTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_on, 0);
                alarmTxt.setTextColor(getResources().getColor(R.color.T_C_main_lev1));
                alarmTxt.setText(R.string.label_alarm_receive_on);
            } else {
                alarmTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_off, 0);
                alarmTxt.setTextColor(getResources().getColor(R.color.T_C_lev3));
                alarmTxt.setText(R.string.label_alarm_receive_off);
            }

            exitBtn = (RelativeLayout) v.findViewById(R.id.exitbtn);
            exitBtn.setOnClickListener(this);
            buttonLayout = (LinearLayout) v.findViewById(R.id.buttomLayout);

            // Needs roommodel, currentPik, addJoin and buttonLayout, all set above, so it has to
            // stay last.
            setLayoutControl();

        } catch (Exception e) {
            // Failures are only logged, and the view is still returned even if setup stopped part
            // way (null if inflation failed).
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(roommodel));
        }
        return v;
    }

    /**
     * Public so the title can be refreshed after the activity title changes; does nothing before
     * onCreateView has found titleView.
     */
    public void setMenuTitle() {
        if (titleView != null)
            titleView.setText(getActivity().getTitle());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FriendModel fm = null;
        try {

            // getView tags each row with its friend seq, so the tag identifies the tapped joiner.
            String friend_seq = v.getTag().toString();
            fm = FriendModel.getFriendDataBySeq(friend_seq);

            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // Tapping the own row does nothing; only other joiners open a profile.
            if (friend_seq.equals(accountSeq)) {
                return;
            }

            Intent intent = new Intent(getActivity(), FriendProfileActivity.class);
            intent.putExtra("fseq", friend_seq);
            intent.putExtra("isin", "Y");
            startActivity(intent);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Builds the joiner list once the activity exists; later rebuilds go through
            // setRefreshList.
            setMemberList();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Changes one joiner's shown nickname in place. A probe item holding only the friend seq
     * locates the row, so a match depends on how GroupRoomJoinerModel equality compares items. If
     * none matches, getPosition gives -1, getItem throws, and the exception is only logged.
     */
    public void setFriendList(String friendSeq, String nickName) {
        try {
            FriendModel fm = new FriendModel();
            fm.setFRIENDSEQ(friendSeq);

            GroupRoomJoinerModel grjm = new GroupRoomJoinerModel();
            grjm.setFm(fm);

            int position = adapter.getPosition(grjm);

            GroupRoomJoinerModel changeItem = adapter.getItem(position);
            changeItem.getFm().setNICKNAME(nickName);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * setMemberList already creates and attaches a new adapter, so the notify below acts on that
     * new adapter.
     */
    public void setRefreshList() {
        try {
            setMemberList();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Reloads the room's joiners and inserts the current account at index 0, built from its member
     * record, so the own row is always first. Each call replaces the adapter field with a fresh
     * adapter.
     */
    private void setMemberList() {
        try {
            MemberModel memberModel = new MemberModel();
            FriendModel friendModel = new FriendModel();
            List<GroupRoomJoinerModel> list = WithTalkRoomModel.getInJoinerList(roomseq);

            adapter = new WithTalkFriendListAdapter(getActivity());
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            memberModel = MemberModel.getMemberInfoBySeq(accountSeq);

            friendModel.setFRIENDSEQ(memberModel.getACCOUNTSEQ());
            friendModel.setACCOUNTSEQ(memberModel.getACCOUNTSEQ());
            friendModel.setID(memberModel.getID());
            friendModel.setNAME(memberModel.getNAME());
            // getView displays NICKNAME, so the own row shows the member NAME.
            friendModel.setNICKNAME(memberModel.getNAME());
            friendModel.setPROFILEMESSAGE(memberModel.getPROFILEMESSAGE());

            GroupRoomJoinerModel grjm = new GroupRoomJoinerModel();
            grjm.setFm(friendModel);

            // Example: with currentPik "A" and CREATEPIK "A" the own row is marked joined; with
            // "B" it is not, and in a kind "G" room getView then shows the notReceive icon on it.
            boolean isJoin = currentPik.equals(roommodel.getCREATEPIK()) ? true : false;

            grjm.setJoin(isJoin);
            list.add(0, grjm);
            adapter.addAll(list);

            setListAdapter(adapter);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Inner class so getView can read roommodel and the fragment's resources; it passes resource 0
     * because getView inflates its own rows.
     */
    public class WithTalkFriendListAdapter extends ArrayAdapter<GroupRoomJoinerModel> {

        public WithTalkFriendListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Rows are recycled, so every branch below resets visibility, colours and
                // background rather than relying on the inflated defaults.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withtalk_withtalkroom_menurow, parent, false);
                GroupRoomJoinerModel item = getItem(position);
                FriendModel fmitem = item.getFm();
                convertView.setTag(fmitem.getFRIENDSEQ());

                String name = "";
                name = fmitem.getNICKNAME();

                TextView friendName = (TextView) convertView.findViewById(R.id.friend_name);
                friendName.setText(name);

                ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The picture is looked up by friend seq on every bind.
                Bitmap pic = FriendModel.getProfilePic(fmitem.getFRIENDSEQ());
                iv.setImageBitmap(pic);

                // Place
                TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
                ImageView notReceive = (ImageView) convertView.findViewById(R.id.notReceive);
                View rowLayout = convertView.findViewById(R.id.menuLayout);
                // The own row is built with the same seq object for friend and account
                if (fmitem.getFRIENDSEQ() == fmitem.getACCOUNTSEQ()) {
                    rdate.setVisibility(View.VISIBLE);
                    rdate.setText(getActivity().getResources().getString(R.string.label_me));

                    // The not-joined style applies only in kind "G" rooms; in any other kind the
                    // own row keeps the normal colours even when isJoin is false.
                    if (roommodel.getROOMKIND().equals("G") && !item.isJoin()) {
                        friendName.setTextColor(getResources().getColor(R.color.T_C_theme_lev2));
                        rdate.setTextColor(getResources().getColor(R.color.T_C_theme_lev3));
                        notReceive.setVisibility(View.VISIBLE);
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.C_sub_theme6));
                    } else {
                        friendName.setTextColor(getResources().getColor(R.color.T_C_lev1));
                        rdate.setTextColor(getResources().getColor(R.color.C_accent_theme1));
                        notReceive.setVisibility(View.GONE);
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.T_C_white));
                    }
                    //친구의 위치정보와  시간을 표시함
                } else {
                    StringBuffer rdate_buf = new StringBuffer();
                    String lpdate = fmitem.getLASTPLACEDATE();

                    String lp = fmitem.getLASTPLACE();
                    // Place text is built only for a non-empty LASTPLACE. "MPS" is shown as
                    // "Premium", and a non-empty LASTPLACEDATE adds a formatted date in
                    // parentheses, so place "X" with a date gives "X(formatted date)".
                    if (lp != null && !lp.isEmpty()) {

                        if (lp.equals("MPS")) {
                            lp = "Premium";
                        }

                        rdate_buf.append(lp);

                        if (!lpdate.isEmpty()) {
                            rdate_buf.append("(");
                            rdate_buf.append(WSUtil.getDateStr(lpdate));
                            rdate_buf.append(")");
                        }
                        rdate.setTextColor(getResources().getColor(R.color.T_C_lev1));
                        rdate.setText(rdate_buf.toString());
                    } else {
                        rdate.setTextColor(getResources().getColor(R.color.T_C_lev1));
                        rdate.setText("");
                    }

                    // In both branches rdate ends hidden for other joiners; the branches differ
                    // only in name colour, the notReceive icon and the row background.
                    if (roommodel.getROOMKIND().equals("G") && !item.isJoin()) {
                        rdate.setVisibility(View.GONE);
                        rdate.setTextColor(getResources().getColor(R.color.T_C_theme_lev3));
                        friendName.setTextColor(getResources().getColor(R.color.T_C_theme_lev2));
                        notReceive.setVisibility(View.VISIBLE);
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.C_sub_theme6));
                    } else {
                        rdate.setVisibility(View.GONE);
                        rdate.setTextColor(getResources().getColor(R.color.T_C_lev1));
                        friendName.setTextColor(getResources().getColor(R.color.T_C_lev1));
                        notReceive.setVisibility(View.GONE);
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.T_C_white));
                    }
                }

            } catch (Exception e) {
                // The error is logged and the row view is returned as far as it was bound.
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return convertView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only roomseq is saved; the room model and the list are rebuilt from it.
        outState.putString("roomseq", roomseq);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View v) {
        try {
            // Views are matched against the fields set in onCreateView.
            if (v.equals(addJoin)) {
                // For kind "P" the loop leaves reFreshFriendSeq at the last joiner returned. A
                // profile request for that seq is then sent with a worker chosen by
                // transmissionQuality: "N" and "S" use different workers, "M" only shows a notice,
                // and any other value does nothing.
                if (roommodel.getROOMKIND().equals("P")) {
                    List<FriendModel> joinList = WithTalkRoomModel.getJoinsList(roomseq);
                    for (FriendModel fm : joinList) {
                        reFreshFriendSeq = fm.getFRIENDSEQ();
                    }
                    if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("N")) {
                        ProfileRequestWorker worker = new ProfileRequestWorker(getActivity());
                        worker.init(reFreshFriendSeq, ProfileRequestWorker.ProfileRequestWorkerType.ADD);
                        mConnection.work(worker);
                    } else if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("S")) {
                        VesselProfileRequestWorker worker = new VesselProfileRequestWorker(getActivity());
                        worker.init(reFreshFriendSeq, VesselProfileRequestWorker.VesselProfileRequestWorkerType.ADD);
                        mConnection.work(worker);
                    } else if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                        WSAlert.show(getActivity(), getString(R.string.msg_withtalk_cannot_grouptalk).replace("#place", "Premium"));
                    }
                } else if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                    WSAlert.show(getActivity(), getString(R.string.msg_withtalk_cannot_grouptalk).replace("#place", "Premium"));
                } else {
                    Intent intent = new Intent(getActivity(), WithTalkRoomInviteFriendActivity.class);
                    intent.putExtra("roomseq", roomseq);
                    getActivity().startActivityForResult(intent, 2337);
                }
            } else if (v.equals(alarmBtn)) {
                TextView alarmTxt = (TextView) alarmBtn.findViewById(R.id.alarmbtn_switch);

                // The label and the in-memory flag are flipped first; toggleAlarm then updates the
                // stored room by seq.
                if (roommodel.getISALARM().equals("Y")) {
                    alarmTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_off, 0);
                    alarmTxt.setTextColor(getResources().getColor(R.color.T_C_lev3));
                    alarmTxt.setText(R.string.label_alarm_receive_off);
                    roommodel.setISALARM("N");
                } else {
                    alarmTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_on, 0);
                    alarmTxt.setTextColor(getResources().getColor(R.color.T_C_main_lev1));
                    alarmTxt.setText(R.string.label_alarm_receive_on);
                    roommodel.setISALARM("Y");
                }
                WithTalkRoomModel.toggleAlarm(roomseq);
            } else if (v.equals(exitBtn)) {

                // Exit needs confirmation; only the positive button runs it, and the negative
                // button just closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.alert_view, null);

                alert_title = (TextView) view.findViewById(R.id.alertTitle);
                alert_content = (TextView) view.findViewById(R.id.alertContent);

                alert_title.setText(R.string.msg_withtalk_for_exit);
                alert_content.setText(R.string.msg_delete_withtalk_for_exit);

                alert.setView(view);

                alert.setPositiveButton(getActivity().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {

                        try {
                            // A kind "G" room under "M" status cannot be left and only shows a
                            // notice. Otherwise the exit worker is queued on the connection and
                            // local data is removed at once, without waiting for the worker's
                            // result.
                            if (roommodel.getROOMKIND().equals("G")) {
                                if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                                    WSAlert.show(getActivity(), getString(R.string.msg_withtalk_grouproom_cannot_exit).replace("#place", "Premium"));
                                } else {
                                    WithTalkExitWorker worker = new WithTalkExitWorker(getActivity());
                                    worker.init(roommodel.getROOMSEQ());
                                    mConnection.work(worker);
                                    exitRoom(roommodel.getROOMSEQ());
                                }
                            } else if (roommodel.getROOMKIND().equals("P")) {
                                // For kind "P" only the first joiner seq is checked. If that
                                // friend is a partner, local removal waits until RoomExitAsyncTask
                                // completes; otherwise it happens at once. An empty joiner list
                                // makes get(0) throw, which is only logged.
                                List<String> personalList = WithTalkRoomModel.getJoinsSeqList(roommodel.getROOMSEQ());

                                String fs = personalList.get(0);
                                boolean isPartner = FriendModel.isPartnerFriend(fs);

                                if (isPartner) {
                                    RoomExitAsyncTask.RoomData roomData = new RoomExitAsyncTask.RoomData();
                                    roomData.personalSeq = fs;
                                    roomData.roomSeq = roommodel.getROOMSEQ();

                                    new RoomExitAsyncTask(new RoomExitAsyncTask.CompleteListener() {
                                        @Override
                                        public void onComplete(RoomExitAsyncTask.RoomData roomData) {
                                            try {
                                                exitRoom(roomData.roomSeq);
                                            } catch (Exception e) {
                                                WSUtil.saveExceptionInfo(e);
                                            }
                                        }
                                    }).execute(roomData);
                                } else {
                                    exitRoom(roommodel.getROOMSEQ());
                                }
                            } else {
                                exitRoom(roommodel.getROOMSEQ());
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });

                alert.setNegativeButton(getActivity().getResources().getString(R.string.label_no), null);

                AlertDialog alertDialog = alert.show();
                // Called after show, when the dialog's buttons exist.
                AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(roommodel));
        }
    }

    /**
     * Removes the room, its last-read marker and its last-message record, then closes the host
     * activity. Any failure is wrapped in WSException for the caller to log.
     */
    private void exitRoom(String roomSeq) throws WSException {
        try {
            WithTalkRoomModel.delete(roomSeq);
            WithTalkRoomModel.deleteMessageLastRead(roomSeq);

            WithTalkRoomLastMsgModel.delete(roomSeq);
            getActivity().finish();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Non-owners of a kind "G" room lose the add entry and the button bar. Under "M" status the
     * add entry is shown again regardless of ownership, while buttonLayout stays as set above.
     */
    private void setLayoutControl() {

        if (roommodel.getROOMKIND().equals("G")) {
            if (!currentPik.equals(roommodel.getCREATEPIK())) {
                // GroupRoom, not owner
                addJoin.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        }

        if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
            addJoin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides both controls together, and returns quietly if called before onCreateView has
     * found the views.
     */
    public void setGroupRoomLayout(boolean samePlace) {

        if (addJoin == null || buttonLayout == null) {
            return;
        }

        if ( samePlace ) {
            addJoin.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }else{
            addJoin.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Reads the friend stored in reFreshFriendSeq by the add click. If its LASTPIK is empty or
     * equals the current pik, the invite screen opens and the method returns. Otherwise a notice
     * is shown, and the joiner's row gets the new LASTPLACE, found with a probe item as in
     * setFriendList.
     */
    public void setAddFriendInfoRefresh() {
        try {
            FriendModel fm = FriendModel.getFriendDataBySeq(reFreshFriendSeq);

            if (fm.getLASTPIK().isEmpty() || WSUtil.getStatus(WSStatusTypeEnum.pik).equals(fm.getLASTPIK())) {
                Intent intent = new Intent(getActivity(), WithTalkRoomInviteFriendActivity.class);
                intent.putExtra("roomseq", roomseq);
                getActivity().startActivityForResult(intent, 2337);
                return;
            } else {
                WSAlert.show(getActivity(), getResources().getString(R.string.msg_talk_not_add_friend));
            }

            GroupRoomJoinerModel grjm = new GroupRoomJoinerModel();
            grjm.setFm(fm);

            int position = adapter.getPosition(grjm);

            GroupRoomJoinerModel changeItem = adapter.getItem(position);
            changeItem.getFm().setLASTPLACE(fm.getLASTPLACE());

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
