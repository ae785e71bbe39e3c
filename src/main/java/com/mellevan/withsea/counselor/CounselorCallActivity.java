/*
 * Shows an incoming counsel call over the lock screen for one personalSeq/questionSeq pair, lets
 * the counselor accept or reject it, and closes when a broadcast reports how the call ended.
 * onCreate reads the intent extras, sets the static CallActivityKey, registers four receivers,
 * fills the views from FriendModel and CallLogModel, and then wires the buttons. onClick sends the
 * choice through CallActionAsyncTask. Each receiver updates the message and then either finishes
 * after 2000 ms or opens the talk room. CallActivityKey is set on create and resume and reset to
 * "" on pause and destroy.
 */
package com.mellevan.withsea.counselor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

public class CounselorCallActivity extends WSAppCompatActivity implements View.OnClickListener{

    /**
     * Holds personalSeq + "_" + questionSeq of the call on screen; for example, personalSeq "12"
     * and questionSeq "345" give "12_345". Because it is static, every instance and any other
     * class share this one value, and the lifecycle methods below overwrite it.
     */
    public static String CallActivityKey = "";

    private Button acceptBtn;
    private Button rejectBtn;
    private ImageView callMsgImage;
    private TextView callMsg;
    private View callBox;
    private View buttonBar;
    private ImageView pic;
    private TextView partnerName;
    private TextView senderName;
    private TextView callNoti;

    //전달 받은 값
    private String personalSeq;
    private String questionSeq;
    /**
     * The value "M" marks a migrated counsel: setMember then swaps the notice text and hides the
     * reject button, so accepting is the only choice. Any other value keeps the layout's defaults.
     */
    private String callType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // These flags turn the display on and show the screen above the keyguard, so the call
            // appears even on a locked device.
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
            getSupportActionBar().hide() ;
            setContentView(R.layout.partner_partner_call_activity);
            // The extras must be read before registReceiver and setMember, because both the
            // receivers' key matching and the view text depend on these values; a missing extras
            // bundle throws here, is logged, and the screen closes.
            personalSeq = getIntent().getExtras().getString("personalSeq");
            questionSeq = getIntent().getExtras().getString("questionSeq");
            callType = getIntent().getExtras().getString("callType");
            // The key is set before the receivers are registered. onResume sets it again because
            // onPause clears it.
            CallActivityKey = personalSeq + "_" + questionSeq;
            registReceiver();
            setMember();
            setEvent();
        }catch(Exception e){
            // Any setup failure, such as a missing extra or an unknown friend, is logged and the
            // activity closes so a half-filled call screen is not left open.
            WSUtil.saveExceptionInfo(new WSException(e));
            finish();
        }
    }

    @Override
    protected  void onResume(){
        try{
            super.onResume();
            // Restores the key that onPause cleared when the screen comes back to the foreground.
            CallActivityKey = personalSeq + "_" + questionSeq;
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Registers the four receivers through the inherited registWSReceiver. Any failure is wrapped
     * in WSException so onCreate logs it and finishes.
     */
    private void registReceiver() throws WSException{
        try{
            registWSReceiver(PartnerCallResponseReceiver, new IntentFilter("com.mellevan.PARTNER_CALL_RESPONSE_INTENT"));
            registWSReceiver(PartnerCallAcceptDeliveryReceiver, new IntentFilter("com.mellevan.PARTNER_CALL_ACCEPT_DELIVERY_INTENT"));
            registWSReceiver(CounselCompleteReceiver, new IntentFilter("com.mellevan.COUNSEL_COMPLETE_INTENT"));
            registWSReceiver(CallMigrationCancelReceiver, new IntentFilter("com.mellevan.CALL_MIGRATION_CANCEL_INTENT"));
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setMember() throws WSException{
        try{
            acceptBtn = (Button)findViewById(R.id.accept_btn);
            rejectBtn = (Button)findViewById(R.id.reject_btn);
            callMsgImage = (ImageView)findViewById(R.id.call_msg_image);
            callMsg = (TextView)findViewById(R.id.call_msg);
            callBox = (View)findViewById(R.id.call_box);
            buttonBar = (View)findViewById(R.id.button_bar);
            pic = (ImageView)findViewById(R.id.pic);
            partnerName = (TextView)findViewById(R.id.partner_name);
            senderName = (TextView)findViewById(R.id.sender_name);
            callNoti = (TextView)findViewById(R.id.call_noti);

            // The friend record is used without a null check; if the lookup fails, the resulting
            // exception is wrapped and onCreate closes the screen.
            FriendModel fm = FriendModel.getFriendDataBySeq(personalSeq);
            partnerName.setText(fm.getNAME());
            pic.setImageBitmap(FriendModel.getProfilePic(personalSeq));
            // callType must not be null, because equals on a null value throws and the screen
            // closes through onCreate's handler.
            if(callType.equals("M")) callNoti.setText(R.string.msg_counsel_migrate_arrived);
            if(callType.equals("M")) rejectBtn.setVisibility(View.GONE);

            // The call log entry for this pair supplies the message preview and the sender name.
            CallLogModel clm = CallLogModel.getModelByKey(personalSeq, questionSeq, "");
            int image;
            String content;
            // FILEKIND picks the preview: "WFVF" gives the voice icon, "WFMD" the movie icon, and
            // "WFTC_A" or "WFTG_B" the photo icon. For example, "WFMD" shows icon_movie_small with
            // label_video. Any other kind shows the log's CONTENT as plain text with no icon.
            if(clm.getFILEKIND().equals("WFVF")){
                image = R.drawable.icon_voice_small;
                content = getString(R.string.label_voice_msg);
            }else if(clm.getFILEKIND().equals("WFMD")){
                image = R.drawable.icon_movie_small;
                content = getString(R.string.label_video);
            }else if(clm.getFILEKIND().equals("WFTC_A") || clm.getFILEKIND().equals("WFTG_B")){
                image = R.drawable.icon_photo_small;
                content = getString(R.string.label_counselor_pic);
            }else{
                // -1 marks the text-only case, and the check just below then hides the icon view.
                image = -1;
                content = clm.getCONTENT();
            }
            if(image == -1){
                callMsgImage.setVisibility(View.GONE);
            }else{
                callMsgImage.setVisibility(View.VISIBLE);
                callMsgImage.setBackgroundResource(image);
            }
            callMsg.setText(content);
            senderName.setText(clm.getSENDERNAME());
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException{
        try{
            acceptBtn.setOnClickListener(this);
            rejectBtn.setOnClickListener(this);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Either choice hides the button bar so it cannot be pressed twice and sends "A" (accept) or "C"
     * (reject) through the async task. A rejected call closes the screen at once; an accepted one
     * waits for the reply (PARTNER_CALL_RESPONSE_INTENT).
     */
    @Override
    public void onClick(View v) {
        try{
            buttonBar.setVisibility(View.GONE);
            if(v.getId() == R.id.accept_btn){
                // The log entry is read again at click time rather than reused from setMember, so
                // the task gets the current record.
                CallLogModel clm = CallLogModel.getModelByKey(personalSeq, questionSeq, "");
                new CallActionAsyncTask(clm, "A", this, mConnection, false).execute();
            }else if(v.getId() == R.id.reject_btn){
                CallLogModel clm = CallLogModel.getModelByKey(personalSeq, questionSeq, "");
                new CallActionAsyncTask(clm, "C", this, mConnection, false).execute();
                // The screen closes right after the reject task starts, without waiting for its
                // result.
                CounselorCallActivity.this.finish();
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(e);
        }
    }

    //받은 값들에 대한 응답 수신 결과에 대한 리시버
    private BroadcastReceiver PartnerCallResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If resultType is missing, equals throws and the exception is only logged, so the
                // screen stays open.
                String resultType = intent.getStringExtra("resultType");
                final String roomSeq = intent.getStringExtra("roomSeq");
                // The box is recolored for every result. Only "P" and "A" lead anywhere; any other
                // value leaves the screen open with its buttons hidden. Unlike the other
                // receivers, this one does not compare the pair in the broadcast with this
                // screen's pair.
                callBox.setBackgroundColor(CounselorCallActivity.this.getResources().getColor(R.color.color_withtalk_newmessage_background));
                if(resultType.equals("P")){
                    callMsg.setText(getString(R.string.msg_call_processed_other_counselor));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CounselorCallActivity.this.finish();
                        }
                    }, 2000);
                }else if(resultType.equals("A")){
                    callMsg.setText(getString(R.string.msg_call_accept_complete));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The call log already holds the call in progress with its room
                                // (counselorCallAcceptDelivery).
                                // 수락 완료 후 해당 상담의 채팅방으로 이동
                                Intent targetIntent = new Intent(getApplicationContext(), WithTalkRoomActivity.class);
                                // NEW_TASK is needed because the activity is started with the
                                // application context. CLEAR_TOP reuses a WithTalkRoomActivity
                                // already in the task and removes the activities above it.
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                // The room is passed under the lowercase key "roomseq", and
                                // "notification" is set to "Y".
                                targetIntent.putExtra("roomseq", roomSeq);
                                targetIntent.putExtra("notification", "Y");
                                startActivity(targetIntent);
                                CounselorCallActivity.this.finish();
                            }catch(Exception e){
                                WSUtil.saveExceptionInfo(e);
                            }
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * PARTNER_CALL_ACCEPT_DELIVERY_INTENT
     */
    private BroadcastReceiver PartnerCallAcceptDeliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String rPersonalSeq= intent.getStringExtra("personalSeq");
                String rQuestionSeq= intent.getStringExtra("questionSeq");
                String roomSeq= intent.getStringExtra("roomSeq");
                // Broadcasts for other pairs are ignored. A broadcast without personalSeq throws
                // here, and the exception is only logged.
                if(rPersonalSeq.equals(personalSeq) && rQuestionSeq.equals(questionSeq)){
                    CallLogModel clm = CallLogModel.getModelByKey(rPersonalSeq, rQuestionSeq, roomSeq);
                    // No log entry under this room means the screen shows the
                    // processed-by-another-counselor message. In both cases the screen closes 2000
                    // ms later.
                    if(clm == null){
                        callMsg.setText(getString(R.string.msg_call_processed_other_counselor));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CounselorCallActivity.this.finish();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * COUNSEL_COMPLETE_INTENT
     */
    private BroadcastReceiver CounselCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String rPersonalSeq= intent.getStringExtra("personalSeq");
                String rQuestionSeq= intent.getStringExtra("questionSeq");
                // This receiver reacts only to this screen's pair: it shows the completed-counsel
                // message, then closes after 2000 ms.
                if(rPersonalSeq.equals(personalSeq) && rQuestionSeq.equals(questionSeq)){
                    callMsg.setText(getString(R.string.msg_user_complete_counsel));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CounselorCallActivity.this.finish();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * CALL_MIGRATION_CANCEL_INTENT
     */
    private BroadcastReceiver CallMigrationCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String rPersonalSeq= intent.getStringExtra("personalSeq");
                String rQuestionSeq= intent.getStringExtra("questionSeq");
                // When a migration for this pair is cancelled, the cancel message stays visible
                // for 2000 ms before the screen closes.
                if(rPersonalSeq.equals(personalSeq) && rQuestionSeq.equals(questionSeq)){
                    callMsg.setText(getString(R.string.msg_call_migration_cancel));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CounselorCallActivity.this.finish();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };
    @Override
    public void onDestroy(){
        super.onDestroy();
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification tagged with personalSeq whose id is questionSeq parsed as an
        // int; for example, "345" gives id 345. questionSeq must be numeric here, because parseInt
        // throws on other text.
        if(questionSeq != null) nManager.cancel(personalSeq, Integer.parseInt(questionSeq));
        // Resets the shared key so it no longer points at this call once the screen is gone.
        CallActivityKey = "";
    }
    @Override
    public void onPause(){
        super.onPause();
        // Resets the key whenever the screen leaves the foreground, and onResume sets it again on
        // return.
        CallActivityKey = "";
    }
}
