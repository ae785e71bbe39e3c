/*
 * Shows a friend's profile in a dialog and offers one action chosen by the friend's status string.
 * The constructor fills the views from the FriendModel and reveals at most one of two action
 * buttons. onClick then routes each tap by comparing the clicked view with the stored view fields.
 * Chat finds or creates a room and opens the talk-room screen, while the partner button saves
 * status "1", broadcasts the friend's seq locally and queues a one-friend profile request on the
 * connection. Setup failures are rethrown as WSException, but click failures are only recorded.
 */
package com.mellevan.withsea.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import java.util.Collections;
import java.util.List;

/*
this is dialog for addPartner when initialized friend
* */
public class FriendProfileDialogForPartner extends Dialog implements android.view.View.OnClickListener {
    TextView name;
    private View chatRoomBtn;
    private Context ctx;
    private ImageView profileImageView;
    private ImageView close_dialog_btn;
    private Button addPartnerBtn;
    private WSSConnection mConnection;
    private FriendModel fm;



    /**
     * Calls init only after super(context), so the dialog window exists before any feature or
     * content is set on it; a failure during setup surfaces to the caller as WSException.
     */
    public FriendProfileDialogForPartner(Context context, FriendModel fm, WSSConnection mConnection) throws WSException {
        super(context);
        init(context, fm, mConnection);
    }

    private void init(Context context, FriendModel fm, WSSConnection mConnection) throws WSException {
        try{
            ctx = context;
            this.mConnection = mConnection;
            this.fm = fm;

            // Android requires window features to be requested before content is added, so this
            // must stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.friend_profile_for_partner);

            profileImageView = (ImageView)findViewById(R.id.profile_pic);
            name = (TextView)findViewById(R.id.name);
            TextView msg = (TextView)findViewById(R.id.msg);
            TextView idEmail = (TextView)findViewById(R.id.id_email);

            profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profileImageView.setImageBitmap(FriendModel.getProfilePic(fm.getFRIENDSEQ()));
            profileImageView.setOnClickListener(this);

            name.setText(fm.getNICKNAME());
            // Status "5" shows ETCDATA in the message line instead of the profile message; a null
            // status throws here and is wrapped as WSException by the catch below.
            if (fm.getSTATUS().equals("5")) {
                msg.setText(fm.getETCDATA());
            } else {
                msg.setText(fm.getPROFILEMESSAGE());
            }
            idEmail.setText(fm.getID());

            addPartnerBtn = (Button) findViewById(R.id.add_partner_btn);
            addPartnerBtn.setOnClickListener(this);

            close_dialog_btn = (ImageView) findViewById(R.id.profile_close);
            close_dialog_btn.setOnClickListener(this);

            chatRoomBtn = findViewById(R.id.chat_room_btn);
            chatRoomBtn.setOnClickListener(this);
            //초기에 버튼들 가려놓는다.
            chatRoomBtn.setVisibility(View.GONE);
            addPartnerBtn.setVisibility(View.GONE);

            // Any status other than "1" or "5" leaves both action buttons hidden, so the dialog
            // then offers only the picture and close actions.
            if(fm.getSTATUS().equals("1")){ // friend 완료가 된 상태일때 chatRoomBtn
                chatRoomBtn.setVisibility(View.VISIBLE);
            } else if (fm.getSTATUS().equals("5")) { // 친구신청중일때 addPartnerBtn
                addPartnerBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            // Views are matched by reference against the fields assigned in init, so a listener
            // set on any other view falls through every branch and does nothing.
            if (view == chatRoomBtn) {
                Intent intent = new Intent(getContext(), WithTalkRoomActivity.class);
                String aseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                String fseq = fm.getFRIENDSEQ();
                // An existing room for this friend is reused; only when none is found is a new one
                // created with a single-element friend list and type "P".
                String room = WithTalkRoomModel.getRoomSeq(fseq);
                List<String> flist = Collections.singletonList(fseq);
                if (room == null) {
                    room = WithTalkRoomModel.createRoom(aseq, flist, null, "P", null);
                }
                // The refresh runs only when the dialog was opened from MainActivity; other hosts
                // are left as they are.
                if (ctx instanceof MainActivity)((MainActivity)ctx).refreshActivity();
                intent.putExtra("roomseq", room);
                getContext().startActivity(intent);

                this.dismiss();
            } else if (view == close_dialog_btn) {
                this.dismiss();
            } else if (view == profileImageView) {
                // 프로필의 프로필 이미지 보여주는 기능
                Intent intent = new Intent(getContext(), FriendProfileImageActivity.class);
                intent.putExtra("friendSeq", fm.getFRIENDSEQ());
                // This flag lets the start succeed even when the dialog's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else if(view == addPartnerBtn){
                //완청버튼 눌렀을대 실행되는 부분
                fm.setSTATUS("1"); //1 value is follow
                FriendModel.inputFriend(fm);
                //아래는 로컬브로드캐스트를 실행하는 기능이다.
                Intent itnt = new Intent("com.mellevan.PARTNER_FOLLOW_INTENT");
                itnt.putExtra("personalSeq",fm.getFRIENDSEQ());
                // Receivers registered for this action string get the friend's seq under the
                // "personalSeq" key.
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
                ProfileRequestWorker worker = new ProfileRequestWorker(WithSeaApp.getContext());//친구 프로필 조회
                worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);//친구 한명의 기본 정보 요청
                // The connection runs the worker asynchronously from the dialog's view, and the
                // dialog closes without waiting for its result.
                mConnection.work(worker);
                this.dismiss();
            }
        } catch (Exception e){
            // Failures are logged with the friend model attached and not rethrown; if the error
            // came before a dismiss call, the dialog stays open.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }
    }
}
