/*
 * Shows the received SOS over the lock screen and rings the default alarm tone until the user
 * reacts. onCreate reads the three seq extras, fills the screen from the stored SOSRcvModel, then
 * starts the tone. onClick stops the tone, updates the status, opens SOSReceptionActivity when
 * "show" was pressed, and closes the screen. onDestroy also stops the tone, so leaving the screen
 * any other way silences it too.
 */
package com.mellevan.withsea.sos;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sos.SOSRcvModel;
import com.mellevan.withsea.model.sos.SOSRcvStatusModel;
import com.mellevan.withsea.util.WSUtil;

/**
 * Alarm screen for a received SOS, started by the SOS broadcast with sosSeq, recSeq and
 * senderSeq. It rings until answered; either button moves the SOS to HIDE (no more alarm, map
 * only), and "show" opens its position map.
 */
public class SosCallActivity extends WSAppCompatActivity implements View.OnClickListener {

    /**
     * All three are used to look up the display model; the status update and the map screen use
     * only sosSeq and senderSeq.
     */
    private String sosSeq, recSeq, senderSeq;
    private Button showBtn, closeBtn;
    /**
     * Held so that stopAlarm can end the tone from onClick or onDestroy; it stays null when no
     * ringtone could be obtained.
     */
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // These flags let the screen show over the keyguard, wake the display and keep it on
            // while the alarm rings.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.sos_call_activity);
            setBackTitle(getString(R.string.title_activity_sos));

            sosSeq = getIntent().getStringExtra("sosSeq");
            recSeq = getIntent().getStringExtra("recSeq");
            senderSeq = getIntent().getStringExtra("senderSeq");

            // setView runs first; if it throws, the catch skips startAlarm, so no tone plays for a
            // screen that failed to build.
            setView();
            startAlarm();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setView() throws WSException {
        try {
            SOSRcvModel model = SOSRcvModel.getSosRcvModel(sosSeq, recSeq, senderSeq);
            // Without a stored model, the text views keep their layout defaults, but the buttons
            // are still wired below.
            if (model != null) {
                ((TextView) findViewById(R.id.sos_sender_name)).setText(model.getSENDERNAME());
                ((TextView) findViewById(R.id.sos_send_date)).setText(model.getSENDDATE());
                // A null or empty body falls back to the generic SOS text.
                String msgBody = model.getMSGBODY();
                ((TextView) findViewById(R.id.sos_msg)).setText(
                        msgBody == null || msgBody.isEmpty() ? getString(R.string.msg_sos_receive) : msgBody);
            }
            showBtn = (Button) findViewById(R.id.sos_show_btn);
            closeBtn = (Button) findViewById(R.id.sos_close_btn);
            showBtn.setOnClickListener(this);
            closeBtn.setOnClickListener(this);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void startAlarm() {
        // Uses the device's default alarm sound; getRingtone may return null, which the check
        // below handles.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopAlarm() {
        // The isPlaying check means a tone that has already stopped is not stopped again, e.g. by
        // onDestroy after onClick.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Stopped first, so the tone ends even if the status update below throws.
            stopAlarm();
            // Either button marks the SOS HIDE before any navigation.
            SOSRcvStatusModel.updateSosStatus(sosSeq, senderSeq, SOSRcvStatusModel.SOSRcvStatus.HIDE);
            if (v.equals(showBtn)) {
                Intent itnt = new Intent(this, SOSReceptionActivity.class);
                itnt.putExtra("senderSeq", senderSeq);
                itnt.putExtra("sosSeq", sosSeq);
                startActivity(itnt);
            }
            // Reached only if nothing above threw; on an error the screen stays open but silent.
            finish();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onDestroy() {
        stopAlarm();
        super.onDestroy();
    }
}
