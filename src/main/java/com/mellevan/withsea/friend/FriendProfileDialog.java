/*
 * Shows one friend's profile in a dialog and picks which fields and action buttons appear from the
 * friend's status code and from whether the viewer is that friend. Construction registers a local
 * broadcast receiver, queues a profile request for this friend on the connection, fills the
 * layout, and then builds the location section. When the response intent arrives, the receiver
 * rebuilds the location section. Clicks change status, toggle the favourite, open chat, call,
 * rename or profile screens, then queue a status sync worker and usually close the dialog. The
 * receiver stays registered until dismiss, or until construction fails.
 */
package com.mellevan.withsea.friend;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.profile.MyProfileActivity;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 친구 상세 화면 다이얼로그
 */
@Deprecated
public class FriendProfileDialog extends Dialog implements View.OnClickListener {
    /**
     * Runs the profile request queued in init and the status sync worker queued after each click.
     * It is also handed to the location button's listener.
     */
    private WSSConnection mConnection;
    private Context ctx;
    private FriendModel fm;
    /**
     * The viewer's own account sequence, filled by setSafeHelperComponent and compared with the
     * friend's sequence to detect self-viewing.
     */
    private String mySeq;

    // 이미지 뷰
    private ImageView profileImageView;
    // 즐겨찾기
    ImageView bookmark_btn;
    // 채팅
    LinearLayout chat_room_btn;
    /**
     * Second chat entry point, made visible only for a status "1" friend who is not the viewer.
     * setDialogInRoom hides it together with chat_room_btn.
     */
    ImageView chat_room_btn_up;
    // 친구숨김해제
    RelativeLayout hidecancel_friend_btn;
    // 친구차단
    RelativeLayout block_friend_btn;
    // 친구추가
    RelativeLayout add_friend_btn;
    // 친구차단해제
    RelativeLayout blockcancel_friend_btn;
    // 폰 번호
    LinearLayout friend_info_tel;
    // 다이얼로그닫기
    ImageView close_dialog_btn;
    // 프로필모아보기
    LinearLayout profile;
    // 이름
    TextView name;
    /**
     * Holds the last place and date, or a placeholder message. It is written first in init and may
     * be overwritten later by printFriendLocation or the self branch.
     */
    private TextView date;

    // for location
    private LinearLayout locationInfo;
    /**
     * Location action button. Its visibility and label are decided in printFriendLocation, and its
     * click listener is replaced in setGoDetailLocBtnEvent.
     */
    private Button locationBtn;
    private LinearLayout locationLine;

    /**
     * Any failure while building the dialog is rethrown as WSException, after the receiver has
     * been unregistered again.
     */
    public FriendProfileDialog(Context context,FriendModel fm , WSSConnection mConnection) throws WSException {
        // All view lookups happen in init, so no field below is set until super returns and init
        // completes.
        super(context);
        init(context,fm,mConnection);
    }

    /**
     * Fills the dialog from fm. Any failure unregisters the receiver again and is rethrown
     * wrapped, so a half-built dialog leaves no listener behind.
     */
    private void init(Context context,FriendModel fm , WSSConnection mConnection) throws WSException {
        try {
            this.ctx = context;
            // Registered before the profile request is queued below, so the response intent has a
            // listener when it comes. The catch block at the end depends on this call running
            // first.
            this.registReceiver();

            //새친구 isNew "N" 업데이트
            if("Y".equals(fm.getISNEW())){
                // Only the stored flag changes here; the fm object passed in still reports ISNEW
                // as "Y".
                FriendModel.changeIsNew(fm.getFRIENDSEQ(),"N");
            }

            // Requests fresh profile data for this single friend. The dialog reacts to the
            // PROFILE_DIALOG_DATA_RESPONSE intent through the receiver registered above.
            ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
            worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
            mConnection.work(worker);
            this.mConnection = mConnection;

            // Android requires window features to be requested before content is set, so this call
            // must stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.friend_profile);
            this.fm = fm;
            // 마지막 위치 - 시간
            StringBuffer rdate_buf = new StringBuffer();

            this.profileImageView = (ImageView) findViewById(R.id.profile_pic);
            // Status "6" entries get no picture listener, so onClick's profile-image branch can
            // never open for them. A null status throws here and surfaces as WSException.
            if(!fm.getSTATUS().equals("6")){
                this.profileImageView.setOnClickListener(this);
            }
            this.name = (TextView) findViewById(R.id.name);
            TextView msg = (TextView) findViewById(R.id.msg);
            TextView phone = (TextView) findViewById(R.id.phone);
            TextView idEmail = (TextView) findViewById(R.id.id_email);
            this.date = (TextView) findViewById(R.id.date);

            this.locationInfo = (LinearLayout) findViewById(R.id.friend_info_location);
            this.locationBtn = (Button) findViewById(R.id.friend_location_btn);
            this.locationLine = (LinearLayout) findViewById(R.id.friend_info_line);

            this.profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Stored picture for this friend; status "6" replaces it further down with a random
            // picture.
            profileImageView.setImageBitmap(FriendModel.getProfilePic(fm.getFRIENDSEQ()));
            this.name.setText(fm.getNICKNAME());
            msg.setText(fm.getPROFILEMESSAGE());

            // 날짜 세팅: 장소가 있으면 장소와 날짜를 출력한다.
            if (fm.getLASTPLACE() != null && !fm.getLASTPLACE().isEmpty() && !fm.getLASTPLACE().equals("null")) {
                // Reached only when LASTPLACE is non-null, non-empty and not the literal text
                // "null". For example, a place "BUSAN" with an empty date gives "BUSAN", and with
                // a date gives "BUSAN " followed by the formatted date.
                String lastPlaceDate =fm.getLASTPLACEDATE();
                rdate_buf.append(fm.getLASTPLACE());
                if (!lastPlaceDate.isEmpty()) {
                    rdate_buf.append(" "+ WSUtil.getDateStr(fm.getLASTPLACEDATE()));
                }
                this.date.setText(rdate_buf.toString());
            }

            phone.setText(fm.getPHONE());
            idEmail.setText(fm.getID());

            this.chat_room_btn = (LinearLayout) findViewById(R.id.chat_room_btn);
            this.chat_room_btn.setOnClickListener(this);
            this.chat_room_btn_up = (ImageView) findViewById(R.id.chat_room_btn_up);
            this.chat_room_btn_up.setOnClickListener(this);
            this.hidecancel_friend_btn = (RelativeLayout) findViewById(R.id.hidecancel_friend_btn);
            this.hidecancel_friend_btn.setOnClickListener(this);
            this.block_friend_btn = (RelativeLayout) findViewById(R.id.block_friend_btn);
            this.block_friend_btn.setOnClickListener(this);
            this.add_friend_btn = (RelativeLayout) findViewById(R.id.add_friend_btn);
            this.add_friend_btn.setOnClickListener(this);
            this.blockcancel_friend_btn = (RelativeLayout) findViewById(R.id.blockcancel_friend_btn);
            this.blockcancel_friend_btn.setOnClickListener(this);
            this.close_dialog_btn = (ImageView) findViewById(R.id.profile_close);
            this.close_dialog_btn.setOnClickListener(this);
            this.friend_info_tel = (LinearLayout) findViewById(R.id.friend_info_tel);
            this.friend_info_tel.setOnClickListener(this);
            profile = (LinearLayout) findViewById(R.id.profile);
            locationBtn.setOnClickListener(this);


            // 0. 자신이면 즐겨찾기 버튼을 보이지 않게한다.
            if(WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ())){
                // The bookmark view is looked up in both branches because onClick compares against
                // it. For the viewer's own entry it is hidden and gets no listener, so the
                // favourite toggle cannot fire.
                this.bookmark_btn = (ImageView) findViewById(R.id.bookmark_btn);
                bookmark_btn.setVisibility(View.GONE);
            }else{
                // 1. 즐겨찾기 처리
                this.bookmark_btn = (ImageView) findViewById(R.id.bookmark_btn);
                // 이미지를 입력한다.
                if (fm.getISFAVORITE().equals("Y")) {
                    // A value other than "Y" or "N" matches neither check and keeps the layout's
                    // default image.
                    this.bookmark_btn.setImageResource(R.drawable.ic_bookmark_register);
                }
                if (fm.getISFAVORITE().equals("N")) {
                    this.bookmark_btn.setImageResource(R.drawable.ic_bookmark_cancel);
                }
                this.bookmark_btn.setOnClickListener(this);
            }



            // 2. 버튼들을 플래그 값에 따라 처리한다.
            if (fm.getSTATUS().equals("1")) { // 이미 친구
                // Status "1" is an existing friend: the normal section is shown, the before
                // section is hidden, and the upper chat button appears unless the entry is the
                // viewer.
                if(WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ())){
                    chat_room_btn_up.setVisibility(View.GONE);
                }else{
                    chat_room_btn_up.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.normal).setVisibility(View.VISIBLE);
                findViewById(R.id.before).setVisibility(View.GONE);
                profile.setVisibility(View.GONE);
            } else {
                // Every non-friend status shows the before section and hides the bookmark
                // regardless of its favourite value. A status matching none of "2", "3", "5" or
                // "6" leaves the four action buttons as the layout sets them.
                chat_room_btn_up.setVisibility(View.GONE);
                findViewById(R.id.normal).setVisibility(View.GONE);
                profile.setVisibility(View.GONE);
                findViewById(R.id.before).setVisibility(View.VISIBLE);
                this.bookmark_btn.setVisibility(View.GONE);

                if (fm.getSTATUS().equals("2")) { // 숨김
                    //정보는 출력되게 한다
                    this.hidecancel_friend_btn.setVisibility(View.VISIBLE);
                    // Hidden friend: the info stays readable, and the user can unhide or block.
                    this.block_friend_btn.setVisibility(View.VISIBLE);
                    this.add_friend_btn.setVisibility(View.GONE);
                    this.blockcancel_friend_btn.setVisibility(View.GONE);
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (fm.getSTATUS().equals("3")) { // 차단
                    //정보를 출력하지 않는다.
                    this.blockcancel_friend_btn.setVisibility(View.VISIBLE);
                    // Blocked friend: message, date, phone and ID text are all replaced by the
                    // block notice, and only unblock is offered.
                    this.hidecancel_friend_btn.setVisibility(View.GONE);
                    this.block_friend_btn.setVisibility(View.GONE);
                    this.add_friend_btn.setVisibility(View.GONE);
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    msg.setText("");

                    date.setText(this.ctx.getResources().getString(R.string.msg_friend_info_block));
                    phone.setText(this.ctx.getResources().getString(R.string.msg_friend_info_block));
                    idEmail.setText(this.ctx.getResources().getString(R.string.msg_friend_info_block));
                } else if (fm.getSTATUS().equals("5")) { // 친구후보
                    //msg, 번호, 이메일, 위치 정보는 출력하지 않는다.
                    this.block_friend_btn.setVisibility(View.VISIBLE);
                    // Friend candidate: the info is masked, and the user can add or block.
                    this.add_friend_btn.setVisibility(View.VISIBLE);
                    this.hidecancel_friend_btn.setVisibility(View.GONE);
                    this.blockcancel_friend_btn.setVisibility(View.GONE);
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    msg.setText("");
                    date.setText(this.ctx.getResources().getString(R.string.msg_friend_info));
                    phone.setText(this.ctx.getResources().getString(R.string.msg_friend_info));
                    idEmail.setText(this.ctx.getResources().getString(R.string.msg_friend_info));
                }else if(fm.getSTATUS().equals("6")){
                    //기본 프로필 사진을 출력한다.
                    Bitmap bm = FriendModel.getRandomPicByFriendSeq(fm.getFRIENDSEQ());
                    // Unknown entry: a random picture for this sequence is scaled to a fixed 200
                    // by 200 without filtering, and the name is replaced by the unknown label.
                    profileImageView.setImageBitmap(Bitmap.createScaledBitmap(bm,200,200,false));
                    //정보는 출력하지 않는다.
                    this.block_friend_btn.setVisibility(View.GONE);
                    this.add_friend_btn.setVisibility(View.GONE);
                    this.hidecancel_friend_btn.setVisibility(View.GONE);
                    this.blockcancel_friend_btn.setVisibility(View.GONE);
                    msg.setText("");

                    date.setText(this.ctx.getResources().getString(R.string.msg_friend_info_unknown));
                    phone.setText(this.ctx.getResources().getString(R.string.msg_friend_info_unknown));
                    idEmail.setText(this.ctx.getResources().getString(R.string.msg_friend_info_unknown));
                    name.setText(this.ctx.getResources().getString(R.string.label_unknown));
                    name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                }
            }
            // This self check compares with the model's own ACCOUNTSEQ, while the checks above
            // read accountSeq from WSUtil status. Here both sections are hidden, the my-profile
            // row is shown, and the date shows the stored place name.
            if(fm.getFRIENDSEQ().equals(fm.getACCOUNTSEQ())){
                findViewById(R.id.normal).setVisibility(View.GONE);
                findViewById(R.id.before).setVisibility(View.GONE);
                profile.setVisibility(View.VISIBLE);

                date.setText(WSUtil.getStatus(WSStatusTypeEnum.placeName));
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                profile.setOnClickListener(this);
            }else if(!fm.getSTATUS().equals("6") && fm.getSTATUS().equals("1")){
                //친구일 때만 이름을 변경할 수 있다.
                name.setOnClickListener(this);
            }

            // Runs last because it reads fm, date, locationBtn and the location views assigned
            // above.
            setSafeHelperComponent();
        } catch (Exception e) {
            // Undoes the registration made at the start so a failed construction leaves no
            // receiver behind.
            LocalBroadcastManager.getInstance(this.ctx).unregisterReceiver(this.ProfileDialogDataResponseReceiver);
            throw new WSException(e);
        }
    }
    /**
     * Rebuilds the location section. It runs at the end of init and again on each response intent,
     * so the share status is looked up afresh and the button listener is rebound every time.
     */
    private void setSafeHelperComponent() throws WSException{
        try {

            String friendSeq = this.fm.getFRIENDSEQ();

            // 1. mySeq 확보
            this.mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // 2. 보여지는 기본 버튼은 여기서 보여준다.
            this.findViewById(R.id.friend_location_btn).setVisibility(View.VISIBLE);

            // 3. 위치공유 상태를 확인한다.
            FriendModel.LocationShareStatus isShareLocation;
            // The viewer's own entry is treated as shared without asking FriendModel.
            if(friendSeq.equals(mySeq)) {
                // 본인이면
                isShareLocation = FriendModel.LocationShareStatus.shared;
            }else {
                isShareLocation = FriendModel.getLocationShareFriend(fm.getFRIENDSEQ());
            }

            printFriendLocation(isShareLocation);

            // 위치 버튼 클릭 이벤트를 넣는다.
            setGoDetailLocBtnEvent();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
    /**
     * Only a status "1" entry for someone other than the viewer shows location info; every other
     * entry hides the section. For shared friends, the place text may be masked as a vessel, and
     * the button depends on the viewer's own place. For unshared friends, a no-location label is
     * shown.
     */
    private void printFriendLocation(FriendModel.LocationShareStatus isShareLocation) throws WSException {
        try {

            // 초기값
            String myPlace = WSUtil.getStatus(WSStatusTypeEnum.place);
            // Local copy that hides the field of the same name; both come from the same status
            // key.
            String mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // 위치는 친구가 노말일때만 보여진다. 자신은 출력하지 않는다.

            if(fm.getSTATUS().equals("1") && !WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ()) ) {

                if(fm.getSTATUS().equals("1")) {
                    // 1)위치를 보여줄 친구이면
                    this.locationInfo.setVisibility(View.VISIBLE);
                    this.locationLine.setVisibility(View.VISIBLE);

                    // 2-2)위치 출력
                    if (isShareLocation != null && isShareLocation.equals(FriendModel.LocationShareStatus.shared)) {

                        String lastPlace;
                        if (fm.getFRIENDSEQ().equals(mySeq)) {// 내가 자신의 정보를 보는 거면
                            lastPlace = myPlace;
                        } else {
                            lastPlace = fm.getLASTPLACE() == null ? "" : fm.getLASTPLACE();
                        }

                        String lastDate;
                        // An empty date is kept as is; otherwise only its first 10 characters are
                        // used. A non-empty date shorter than 10 characters throws, and that
                        // surfaces as WSException.
                        if(fm.getLASTPLACEDATE().isEmpty()){
                            lastDate = fm.getLASTPLACEDATE();
                        }else{
                            lastDate = fm.getLASTPLACEDATE().substring(0, 10);
                        }

                        // 선박 정보 보기가 꺼져 있고 장소가 MPS가 아니면 선박으로 표시한다.
                        if ( FriendModel.getVesselInfoView(fm.getFRIENDSEQ()).equals("N") && !lastPlace.toUpperCase().equals("MPS") ) {
                            lastPlace = this.ctx.getResources().getString(R.string.label_friend_dialog_location_vessel);
                        }

                        // 자신이 아닐 때만 장소와 날짜를 보여준다.
                        if (!fm.getFRIENDSEQ().equals(mySeq)) {
                            this.date.setText(lastPlace + " " + lastDate);
                        }

                        // A viewer whose own place is "VESSEL" never sees the button. Otherwise it
                        // is hidden only when the friend's possibly masked place is exactly
                        // "SHORE" or "MPS".
                        if (!myPlace.equals("VESSEL")) {
                            if(lastPlace.equals("SHORE") || lastPlace.equals("MPS")) {
                                this.locationBtn.setVisibility(View.GONE);
                            } else {
                                this.locationBtn.setVisibility(View.VISIBLE);
                                this.locationBtn.setText(R.string.title_activity_friend_location);
                            }
                        } else {
                            if (fm.getFRIENDSEQ().equals(mySeq)) {
                                this.locationBtn.setVisibility(View.GONE);
                                this.locationBtn.setText(R.string.label_show_friend_location);
                            } else {
                                this.locationBtn.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // 3) 위치공유가 되지 않은 사람이면...
                        this.date.setText(R.string.label_friend_location_no);
                        if (myPlace.equals("SHORE")) {
                            this.locationBtn.setVisibility(View.VISIBLE);
                            this.locationBtn.setText(R.string.label_show_friend_location);
                        } else {
                            this.locationBtn.setVisibility(View.GONE);
                        }
                    }

                    // A partner entry hides the whole section after the fact, but the date text
                    // written above remains set.
                    if("Y".equals(fm.getISPARTNER())){
                        this.locationInfo.setVisibility(View.GONE);
                        this.locationLine.setVisibility(View.GONE);
                    }
                }
            } else {
                // 3-1. 친구가 아니거나 자신이면 위치는 보여주지 않는다.
                this.locationInfo.setVisibility(View.GONE);
                this.locationLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
    /**
     * Replaces the listener set on the same button in init, so onClick never receives location
     * button clicks; ShareBtnListener handles them with this friend's sequence and the shared
     * connection.
     */
    private void setGoDetailLocBtnEvent() throws WSException {
        try {
            this.findViewById(R.id.friend_location_btn).setOnClickListener(
                    new ShareBtnListener(this.fm.getFRIENDSEQ(), this.getContext(), mConnection)
            );
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Dispatches by view identity. The add, unhide and unblock buttons set status "1", block sets
     * "3", and each broadcasts the change. After any click, including close, a status sync worker
     * for this friend is queued. The dialog then closes unless the bookmark or phone row was
     * tapped.
     */
    @Override
    public void onClick(View view) {
        try {
            boolean dismiss = true;
            if (view == this.bookmark_btn) {
                //즐겨찾기는 이미지 변경후, 창을 그대로 유지한다.
                // 1. 받은 값을 반대로 표시한다.
                FriendModel.toggleFavorite(fm.getFRIENDSEQ());

                if(this.fm.getISFAVORITE().equals("Y")){
                    this.fm.setISFAVORITE("N");
                    this.bookmark_btn.setImageResource(R.drawable.ic_bookmark_cancel);
                }else{
                    this.fm.setISFAVORITE("Y");
                    this.bookmark_btn.setImageResource(R.drawable.ic_bookmark_register);
                }
                dismiss = false;

            } else if (view == this.chat_room_btn || view == this.chat_room_btn_up) {
                //1-1. 선택된 사람과만 채팅방 생성자로서
                Intent intent = new Intent(this.getContext() ,WithTalkRoomActivity.class);

                // 1-2. 기본 값 설정
                String aseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                String fseq = fm.getFRIENDSEQ();
                // Reuses the existing room for this friend if there is one. Otherwise it creates a
                // room with the viewer as creator, this friend as the only member, and type "P".
                String room = WithTalkRoomModel.getRoomSeq(fseq);
                List<String> flist = Arrays.asList(fseq);

                if(room == null)
                    room = WithTalkRoomModel.createRoom(aseq,flist,null, "P",null);

                //1-3. main refresh해준다.
                if(this.ctx instanceof MainActivity) {
                    // Refreshes the main screen before the chat screen opens so its lists reflect
                    // a newly created room.
                    MainActivity ma = (MainActivity) this.ctx;
                    ma.refreshActivity();
                }
                // 1-3. Intent에 넣는다.
                intent.putExtra("roomseq", room);
                this.getContext().startActivity(intent);

            } else if (view == this.add_friend_btn) {
                //1-2. 상태만 변경
                FriendModel.changeStatus(this.fm.getFRIENDSEQ() , "1");
                //1-3. 상태 변경 브로드캐스팅
                doBroadCast();
            } else if (view == this.block_friend_btn) {
                //1-2. 상태만 변경
                FriendModel.changeStatus(this.fm.getFRIENDSEQ() , "3");
                //1-3. 상태 변경 브로드캐스팅
                doBroadCast();
            } else if (view == this.hidecancel_friend_btn) {
                //1-2. 상태만 변경
                FriendModel.changeStatus(this.fm.getFRIENDSEQ() , "1");
                //1-3. 상태 변경 브로드캐스팅
                doBroadCast();
            } else if (view == this.blockcancel_friend_btn) {
                //1-2. 상태만 변경
                FriendModel.changeStatus(this.fm.getFRIENDSEQ() , "1");
                //1-3. 상태 변경 브로드캐스팅
                doBroadCast();
            } else if (view == this.close_dialog_btn) {
                //그냥 종료한다.

            } else if (view == this.profileImageView) {
                //프로필 이미지 화면으로 넘어간다.
                Intent intent = new Intent(this.getContext() , FriendProfileImageActivity.class);
                intent.putExtra("friendSeq" , fm.getFRIENDSEQ());
                // NEW_TASK lets the activity start from the dialog's context even when that
                // context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getContext().startActivity(intent);
            } else if (view == this.friend_info_tel) {
                // Shows the no-phone alert when the number is missing or the entry is not status
                // "1"; the dialog stays open.
                if(this.fm.getPHONE() == null || this.fm.getPHONE().equals("") || !this.fm.getSTATUS().equals("1") ){
                    // 친구가아닌경우 번호가 저장되어있지 않다면.
                    WSAlert.show(ctx,ctx.getResources().getString(R.string.msg_no_phone));
                }else{ // 친구 인데.
                    // 자기 자신인경우 전화가 안됨.
                    if(!WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(this.fm.getFRIENDSEQ())) {

                        // Confirmation dialog; only its positive button places the call.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext(), R.style.AlertDialogStyle);
                        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = mInflater.inflate(R.layout.alert_view, null);
                        TextView alert_title = (TextView) alertView.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) alertView.findViewById(R.id.alertContent);
                        alert_title.setText(R.string.title_friend_tel_connect);
                        alert_content.setText(R.string.msg_friend_tel);
                        alert.setView(alertView);
                        alert.setPositiveButton(this.getContext().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // 전화거는 Activity
                                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fm.getPHONE()));
                                    // ACTION_CALL dials directly and needs the phone-call
                                    // permission. Any failure, such as a refused permission, is
                                    // logged rather than thrown.
                                    ctx.startActivity(in);
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }

                            }
                        });

                        alert.setNegativeButton(this.getContext().getResources().getString(R.string.label_no), null);

                        // alert창 버튼 색상 지정해주는
                        AlertDialog alertDialog = alert.show();
                        // Button styling is applied to the dialog returned by show, after its
                        // buttons exist.
                        AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
                    }else{
                        // The viewer's own entry gets a can't-connect notice with no call option.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext(), R.style.AlertDialogStyle);
                        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = mInflater.inflate(R.layout.alert_view, null);
                        TextView alert_title = (TextView) alertView.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) alertView.findViewById(R.id.alertContent);
                        alert_title.setText(R.string.title_phone_connect_fail);
                        alert_content.setText(R.string.msg_not_contact);
                        alert.setView(alertView);
                        // alert창 버튼 색상 지정해줌
                        AlertDialog alertDialog = alert.show();
                        AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
                    }
                }

                // All three phone outcomes keep the profile dialog open.
                dismiss = false;
            } else if (view == this.name) {
                // 친구 이름 설정 창으로 이동한다.
                Intent intent = new Intent(this.ctx , FriendNameActivity.class);
                // Passes the nickname, or falls back to the real name when the nickname is empty.
                intent.putExtra("seq" , fm.getFRIENDSEQ());

                //현재 닉네임이 없으면 이름을 넘긴다.
                if(fm.getNICKNAME().isEmpty()) {
                    intent.putExtra("name" , fm.getNAME());
                }else{
                    intent.putExtra("name" , fm.getNICKNAME());
                }
                this.ctx.startActivity(intent);
            }else if(view == this.profile){
                //내 프로필 화면으로 이동한다.
                Intent itnt = new Intent(this.ctx, MyProfileActivity.class);
                this.ctx.startActivity(itnt);
            }

            // Queued for every click that reaches here, whether or not the status changed.
            StatusSyncWorker worker = new StatusSyncWorker(ctx);
            worker.init(this.fm.getFRIENDSEQ());

            // Only block and unblock set the first-sync flag to "Y", since they alter the friend
            // list.
            if (view == this.block_friend_btn || view == this.blockcancel_friend_btn) {
                // 친구목록이 바뀌었으니, 바뀐 플래그를 전송해준다.
                worker.initFirstSync("Y");
            }
            mConnection.work(worker);

            // Closing here unregisters the receiver through the dismiss override.
            if (dismiss) {
                this.dismiss();
            }

        } catch (Exception e) {
            // Logged with fm attached and not rethrown; if the failure came before the dismiss
            // step, the dialog stays open.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }
    }

    //------------------------- Etc Method --------------------------//
    public void setDialogInRoom(boolean isin) throws WSException {
        // Must be called after construction, since both chat views are assigned in init. Passing
        // false does nothing and does not re-show hidden buttons.
        try {
            // 프로필 다이얼로그 창 자체에서 채팅 버튼이 보여지지 않게 한다.
            if (isin) {
                this.chat_room_btn.setVisibility(View.GONE);
                this.chat_room_btn_up.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Carries no extras, so receivers learn only that some friend status changed and must reload
     * on their own.
     */
    public void doBroadCast() throws WSException {
        try {
            //친구 상태 변경을 알린다.
            Intent itnt = new Intent("com.mellevan.FriendStatus_CHANGE_INTENT");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(itnt);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    //----------------------- Receiver Regist ----------------------//
    private BroadcastReceiver ProfileDialogDataResponseReceiver = new BroadcastReceiver() {
        // Each response intent reruns setSafeHelperComponent, re-reading the share status and
        // redrawing the location section. Failures are logged so they do not escape the broadcast
        // callback.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setSafeHelperComponent();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Registered once, from init; the dismiss override and init's failure path are the two places
     * that unregister it.
     */
    private void registReceiver() throws WSException {
        try {
            // 구체적 위치 데이터 가져오는 동작이 끝났다는 인텐트 리시버 등록
            LocalBroadcastManager.getInstance(this.ctx).
                    registerReceiver(
                            this.ProfileDialogDataResponseReceiver,
                            new IntentFilter("com.mellevan.PROFILE_DIALOG_DATA_RESPONSE_INTENT")
                    );
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    //---------------------- Override Method --------------------------//
    @Override
    public void dismiss() {
        // Unregister since the dialog is about to be closed.
        LocalBroadcastManager.getInstance(this.ctx).unregisterReceiver(this.ProfileDialogDataResponseReceiver);

        // dismiss한다.
        super.dismiss();
    }
}
