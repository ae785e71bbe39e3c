/*
 * Shows the settings menu for one chat room: a title, the room's members with the current user
 * listed first, an alarm toggle, an invite button and an exit button. The host supplies the room
 * sequence and connection through setParams; after recreation the sequence comes from saved state
 * and the connection from the host activity. onCreateView loads the room model and wires the
 * buttons, onActivityCreated builds the list adapter, and setFriendList and setRefreshList let
 * callers update the list later. Exiting hands a worker to the connection for group rooms,
 * otherwise deletes the room's local data and finishes the host activity, for partner friends only
 * after an async task completes. Exceptions are caught and logged through WSUtil rather than
 * thrown to the framework.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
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

public class VesselInfoFragment extends ListFragment implements View.OnClickListener {

    /**
     * Loaded in onCreateView from roomseq; its ISALARM value drives the alarm icon and its
     * ROOMKIND picks the exit path.
     */
    private WithTalkRoomModel roommodel;
    private WSSConnection mConnection;
    private String roomseq;
    private LinearLayout addJoin;
    private RelativeLayout alarmBtn;
    private RelativeLayout exitBtn;
    private WithTalkFriendListAdapter adapter;
    private TextView titleView;
    private TextView alert_title;
    private TextView alert_content;

    /**
     * Call before the fragment creates its view; only roomseq survives recreation, via
     * onSaveInstanceState.
     */
    public void setParams(String roomseq, WSSConnection conn) {
        this.roomseq = roomseq;
        this.mConnection = conn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;
        try {
            v = inflater.inflate(R.layout.withtalk_withtalkroom_menulist, container, false);
            titleView = v.findViewById(R.id.room_title);
            // Runs right after titleView is found, because setMenuTitle does nothing while
            // titleView is null.
            setMenuTitle();

            // After recreation the saved roomseq replaces the one from setParams, which is lost
            // along with the fragment fields; the connection is the host activity's.
            if(savedInstanceState != null) {
                roomseq = savedInstanceState.getString("roomseq");
                mConnection = ((WSAppCompatActivity) getActivity()).mConnection;
            }

            // If loading or any later step throws, the catch logs it and the partly wired view is
            // still returned, so buttons after the failing step get no listener.
            roommodel = WithTalkRoomModel.getRoomDataBySeq(roomseq);

            addJoin = v.findViewById(R.id.add_join);
            addJoin.setOnClickListener(this);

            alarmBtn = v.findViewById(R.id.alarmbtn);
            alarmBtn.setOnClickListener(this);

            // ISALARM "Y" shows the on icon; any other value shows the off icon.
            if(roommodel.getISALARM().equals("Y")) {
                TextView alarmSwitch = alarmBtn.findViewById(R.id.alarmbtn_switch);
                alarmSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_on, 0);
            } else {
                TextView alarmSwitch = alarmBtn.findViewById(R.id.alarmbtn_switch);
                alarmSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_off, 0);
            }

            exitBtn = v.findViewById(R.id.exitbtn);
            exitBtn.setOnClickListener(this);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(roommodel));
        }


        return v;
    }



    /**
     * Copies the host activity's title into the menu header; does nothing before onCreateView has
     * found titleView.
     */
    public void setMenuTitle() {
        if(titleView != null)
            titleView.setText(getActivity().getTitle());
    }


    //친구 리스트 클릭시 반응
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        FriendModel fm = null;
        try {

            // The tag is the friend sequence that getView stores on each row.
            String friend_seq = v.getTag().toString();
            fm = FriendModel.getFriendDataBySeq(friend_seq);

            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // The user's own row returns early; for other rows the method also ends after the
            // lookup.
            if(friend_seq.equals(accountSeq)) return;

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list is built here, after onCreateView has settled roomseq, including a value
        // restored from saved state.
        super.onActivityCreated(savedInstanceState);
        try {
            setMemberList();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setFriendList(String friendSeq, String nickName) {
        try {
            // A probe holding only FRIENDSEQ finds the row, so the match depends on how
            // FriendModel defines equality; with no match getPosition gives -1, getItem throws and
            // the error is only logged.
            FriendModel fm = new FriendModel();
            fm.setFRIENDSEQ(friendSeq);

            int position = adapter.getPosition(fm);
            FriendModel changeItem = adapter.getItem(position);
            changeItem.setNICKNAME(nickName);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Rebuilds the whole list from stored data with a new adapter instead of editing rows in
     * place.
     */
    public void setRefreshList() {
        try {
            setMemberList();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setMemberList() {
        try {
            MemberModel mm = new MemberModel();
            FriendModel fm = new FriendModel();

            //친구 리스트 세팅
                List<FriendModel> friends = WithTalkRoomModel.getJoinsList(roomseq);

            // A fresh adapter on every call, so setFriendList always works on the one most
            // recently set.
            adapter = new WithTalkFriendListAdapter(this.getActivity());

            //본인 친구 목록에 추가
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // The user's own entry is made from member data, with NICKNAME taken from NAME and
            // FRIENDSEQ equal to ACCOUNTSEQ; getView compares those two fields to label this row.
            MemberModel memberModel = MemberModel.getMemberInfoBySeq(accountSeq);
            fm.setFRIENDSEQ(memberModel.getACCOUNTSEQ());
            fm.setACCOUNTSEQ(memberModel.getACCOUNTSEQ());
            fm.setID(memberModel.getID());
            fm.setNAME(memberModel.getNAME());
            fm.setNICKNAME(memberModel.getNAME());
            fm.setPROFILEMESSAGE(memberModel.getPROFILEMESSAGE());

            // Inserting at index 0 puts the user first; the joins list must accept additions, or
            // the exception skips setting the adapter.
            friends.add(0, fm);


            adapter.addAll(friends);
            setListAdapter(adapter);


        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));

        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the room sequence is saved; the connection is taken from the host activity on
        // restore.
        outState.putString("roomseq", roomseq);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        try {

            // Compares against the views stored in onCreateView to tell the three clickable
            // controls apart.
            if(v.equals(addJoin)) {
                Intent intent = new Intent(getActivity() , WithTalkRoomInviteFriendActivity.class);
                intent.putExtra("roomseq", roomseq);
                // Started from the activity with request code 2337, so the result goes to the host
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent , 2337);
            } else if(v.equals(alarmBtn)) {

                // Icon and local model flip before the toggle request, e.g. ISALARM "Y" shows the
                // off icon and becomes "N".
                if(roommodel.getISALARM().equals("Y")) {
                    TextView alarmSwitch = alarmBtn.findViewById(R.id.alarmbtn_switch);
                    alarmSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_off, 0);
                    roommodel.setISALARM("N");
                } else {
                    TextView alarmSwitch = alarmBtn.findViewById(R.id.alarmbtn_switch);
                    alarmSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_on, 0);
                    roommodel.setISALARM("Y");
                }

                //알림 토글 API 요청
                WithTalkRoomModel.toggleAlarm(roomseq);

            } else if(v.equals(exitBtn)) {
                // Uses the custom alert_view with its title hidden, so only the exit confirmation
                // message shows.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.alert_view,null);

                alert_title = view.findViewById(R.id.alertTitle);
                alert_content = view.findViewById(R.id.alertContent);

                alert_title.setVisibility(View.GONE);
                alert_content.setText(R.string.msg_delete_withtalk_for_exit);

                alert.setView(view);


                alert.setPositiveButton(getActivity().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {

                        //이퀌종료 처리
                        try {
                            // For a group room ("G") the exit is passed as a worker to the
                            // connection; this branch neither deletes local data nor finishes the
                            // activity.
                            if(roommodel.getROOMKIND().equals("G")) { //그룹 일때
                                //그룹방 나가기 처리
                                //메시지 응답 데이타 요청 서비스 처리
                                WithTalkExitWorker worker = new WithTalkExitWorker(getActivity());
                                worker.init(roommodel.getROOMSEQ());
                                mConnection.work(worker);
                            } else if(roommodel.getROOMKIND().equals("P")) { //1:1 일때

                                //파트너 친구인 친구 시퀀스를 구함
                                String fs = WithTalkRoomModel.getJoinsSeqList(roommodel.getROOMSEQ()).get(0);

                                // In a 1:1 room ("P") the first joined sequence is the partner;
                                // for a partner friend RoomExitAsyncTask runs first and exitRoom
                                // runs in its completion callback with the returned room sequence.
                                if(FriendModel.isPartnerFriend(fs)) { //친구 삭제 처리
                                    RoomExitAsyncTask.RoomData data = new RoomExitAsyncTask.RoomData();
                                    data.personalSeq = fs;
                                    data.roomSeq = roommodel.getROOMSEQ();

                                    new RoomExitAsyncTask(new RoomExitAsyncTask.CompleteListener() {
                                        @Override
                                        public void onComplete(RoomExitAsyncTask.RoomData result) {
                                            try {
                                                exitRoom(result.roomSeq);
                                            } catch (Exception e) {
                                                // Failures inside the async callback are only
                                                // logged; no failure alert is shown on this path.
                                                WSUtil.saveExceptionInfo(e);
                                            }
                                        }
                                    }).execute(data);
                                } else {
                                    exitRoom(roommodel.getROOMSEQ());
                                }
                            } else {
                                // Any other room kind deletes the local data straight away.
                                exitRoom(roommodel.getROOMSEQ());
                            }
                        } catch(Exception ee) {
                            // A failure in any branch shows a failure alert; if showing it also
                            // fails, that is logged too and the original error is still logged
                            // after.
                            try {
                                WSAlert.show(getActivity(), R.string.msg_exit_room_fail);
                            } catch(Exception e) {
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }
                            WSUtil.saveExceptionInfo(new WSException(ee));
                        }


                    }
                });

                alert.setNegativeButton(getActivity().getResources().getString(R.string.label_no), null);

                // show() returns the dialog, which the util then restyles through its buttons.
                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
            }

        } catch(Exception ee) {
            WSUtil.saveExceptionInfo(new WSException(ee).setExceptionData(roommodel));
        }
    }

    /**
     * Deletes the room row, its last-read marker and its last-message entry in that order, then
     * finishes the host activity; a failure at any step skips the rest and is rethrown as
     * WSException so the dialog's catch can report it.
     */
    private void exitRoom(String roomSeq) throws WSException {
        try {
            WithTalkRoomModel.delete(roomSeq);
            WithTalkRoomModel.deleteMessageLastRead(roomSeq);
            //이퀌 번호에 해당하는 이퀌의 top 메시지 삭제 처리
            WithTalkRoomLastMsgModel.delete(roomSeq);
            //이퀌 종료 처리

            getActivity().finish();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Inner, not static, so getView can reach the fragment's getActivity() for the "me" label.
     */
    public class WithTalkFriendListAdapter extends ArrayAdapter<FriendModel> {

        public WithTalkFriendListAdapter(Context context) {
            // Resource id 0 because getView inflates its own row layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Reuses a recycled row when given one; every field below is rewritten so nothing
                // stale remains.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withtalk_withtalkroom_menurow, parent, false);
                }

                FriendModel item = getItem(position);
                // onListItemClick reads this tag back to find the friend.
                convertView.setTag(item.getFRIENDSEQ());


                String name = item.getNICKNAME();
                TextView tv = (TextView)convertView.findViewById(R.id.friend_name);
                tv.setText(name);

                ImageView iv = (ImageView)convertView.findViewById(R.id.profile_pic);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());
                iv.setImageBitmap(pic);

                TextView rdate = (TextView)convertView.findViewById(R.id.rowDateStr);


                // The user's own row gets an orange "me" label instead of a location.
                if(item.getFRIENDSEQ() == item.getACCOUNTSEQ()) {
                    rdate.setTextColor(Color.parseColor("#FF8330"));
                    rdate.setText(getActivity().getResources().getString(R.string.label_me));
                } else {
                    StringBuffer rdate_buf = new StringBuffer();

                    String lpdate = item.getLASTPLACEDATE();
                    String lp = item.getLASTPLACE();

                    // Without a last place the text is blank; otherwise it is the place plus the
                    // formatted date in parentheses when LASTPLACEDATE is not empty, e.g. a place
                    // "A" with a date gives "A(date)".
                    if(lp == null || lp.isEmpty() == true){
                        rdate.setTextColor(Color.parseColor("#000000"));
                        rdate.setText("");
                    } else {
                        rdate_buf.append(lp);
                        if(lpdate.isEmpty() == false) {
                            rdate_buf.append("(");
                            rdate_buf.append(WSUtil.getDateStr(lpdate));
                            rdate_buf.append(")");
                        }

                        // Color is reset to black because a recycled row may still carry the
                        // orange "me" color.
                        rdate.setTextColor(Color.parseColor("#000000"));
                        rdate.setText(rdate_buf.toString());
                    }
                }

            } catch (Exception e) {
                // Errors are logged and the row is returned as far as it was filled.
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return convertView;
        }
    }

}
