/*
 * Shows a lock-screen pop-up for one chat message, found by the "msgseq" intent extra, with the
 * sender's name, picture and a text preview. onCreate loads the message into wtm, fills the views
 * through setData and registers MessageReceiver, and each later local broadcast swaps in a newer
 * message and refills the same views. The static sCurrent and isOn let onDestroy tell whether the
 * instance being destroyed is still the latest pop-up. The show button opens the message's room
 * and closes the pop-up, and the close button only closes it.
 */
package com.mellevan.withsea.withtalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

public class WithTalkNotificationActivity extends Activity {
    /**
     * Static flag, true from onCreate until the latest pop-up's onDestroy, so other code can tell
     * whether this pop-up is open.
     */
    public static boolean isOn = false;

    /**
     * Latest created instance; onDestroy clears isOn only when this still points at the instance
     * being destroyed, so an older pop-up ending after a newer one started leaves isOn true.
     */
    private static WithTalkNotificationActivity sCurrent = null;

    /**
     * Both fields are replaced by MessageReceiver, so setData and the show button always use the
     * most recent message.
     */
    private WithTalkModel wtm = null;
    private String msgseq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failures are saved through WSUtil with the current model attached rather than rethrown,
        // so the activity stays open with whatever setup finished before the error.
        try {
            isOn = true;
            sCurrent = this;

            // Android requires this before setContentView below, otherwise it throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            msgseq = getIntent().getStringExtra("msgseq");

            wtm = WithTalkModel.getModelByMsgSeq(msgseq);

            // The layout must be set before setData, whose findViewById calls would otherwise
            // return null.
            setContentView(R.layout.withtalk_notification_activity);

            WithTalkNotificationManager.getInstance().clearPrev();
            WithTalkNotificationManager.getInstance().addNoti(this);

            setData();

            // Registered last; onDestroy unregisters the same receiver object.
            rReceiver();
        }

        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
        }
    }

    // Registration Brodcast Intent
    private void rReceiver() throws WSException {
        try {
            LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(this);

            // Only broadcasts with exactly this action reach the receiver, and they must carry a
            // "msgseq" extra.
            lbcm.registerReceiver(MessageReceiver, new IntentFilter("com.mellevan.WITHTALK_MESSAGE_TO_HIDDEN_ACTIVITY_INTENT"));
        }

        catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Reuses this pop-up for a new message: reloads the model by the broadcast's msgseq, refills
     * the views, then briefly wakes the screen.
     */
    private BroadcastReceiver MessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                msgseq = intent.getStringExtra("msgseq");

                wtm = WithTalkModel.getModelByMsgSeq(msgseq);

                setData();

                PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);

                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");

                // Acquired only to wake the screen, then released at once.
                mWakeLock.acquire();
                mWakeLock.release();
            }
            catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sCurrent == this) {
            sCurrent = null;
            isOn = false;
        }

        LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(this);

        lbcm.unregisterReceiver(MessageReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Preview text is overwritten in order: message body first, then a media label if it is a
     * file, then the generic new-message text if the alarm setting is "Y". For example, a voice
     * file with the setting "Y" ends with the generic text.
     */
    private void setData()
    {
        try {
            ImageView profilePic = (ImageView) findViewById(R.id.profile_pic);
            TextView senderName = (TextView) findViewById(R.id.sender_name);
            TextView msg = (TextView) findViewById(R.id.msg);

            msg.setText(WSUtil.clearCodeString(wtm.getMSGBODY()));

            // File kinds: "WFVF" shows the voice label, "WFMD" the video label, any other kind the
            // picture label.
            if (wtm.getISFILE().equals("Y")) {
                if (wtm.getFILEKIND().equals("WFVF")) {
                    msg.setText(getString(R.string.label_voice_msg));
                }
                else {
                    if (wtm.getFILEKIND().equals("WFMD")) {
                        msg.setText(getString(R.string.label_video) );
                    }
                    else {
                        msg.setText(getString(R.string.label_picture) );
                    }
                }
            }

            String alarmMsgYn = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);

            // An unset status counts as "N", keeping the detailed preview.
            alarmMsgYn = (alarmMsgYn.isEmpty())? "N" : alarmMsgYn;
            if(alarmMsgYn.equals("Y")) msg.setText(getString(R.string.msg_notification_new_msg));

            senderName.setText(FriendModel.getFriendDataBySeq(wtm.getSENDERSEQ()).getNICKNAME() );

            Bitmap profileBit = FriendModel.getProfilePic(wtm.getSENDERSEQ());

            // With no stored picture the image view keeps its current image.
            if (profileBit != null) {
                profilePic.setImageBitmap(profileBit);
            }

            Button showBtn = (Button) findViewById(R.id.btn_show);
            Button closeBtn = (Button) findViewById(R.id.btn_close);

            // Listeners are set again on each setData call, replacing the earlier ones; wtm is
            // read at click time.
            showBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent targetIntent = new Intent(getApplicationContext(), WithTalkRoomActivity.class);
                    // NEW_TASK is needed because the intent is started with the application
                    // context rather than this activity.
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetIntent.putExtra("roomseq", wtm.getROOMSEQ());
                    targetIntent.putExtra("notification", "Y");

                    startActivity(targetIntent);

                    finish();

                    return ;
                }

            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only finishes; onDestroy then unregisters the receiver.
                    finish();
                }
            });
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
