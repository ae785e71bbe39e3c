/*
 * Lets the user choose one of four transmission-quality modes, stored as the status code "A", "N",
 * "S" or "M", then saves the choice and reconnects. onCreate builds the views, loads the current
 * code into the checkboxes, wires clicks and registers two connection-result receivers. Row clicks
 * go through checkProc, which leaves one checkbox checked. Confirm saves that code, opens a
 * progress dialog, may force a disconnect, and calls refreshConnection. The success or failure
 * broadcast closes the dialog and shows an alert whose button finishes the activity.
 * ringProgressDialog and the four mode labels from setData are shared between the click path and
 * the receivers.
 */
package com.mellevan.withsea.more.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.billing.PremiumGuideActivity;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.service.connection.WSSConnectingManager;
import com.mellevan.withsea.service.connection.WSSConnectionType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

@PremiumChangeCant
public class TransmissionQualitySettingActivity extends WSAppCompatActivity implements View.OnClickListener {

    /**
     * Each row wraps one checkbox; the selected row gets the C_sub_theme1 background and the
     * others get white.
     */
    private View autoLayout, internetLayout, settopLayout, sailingLayout;
    /**
     * checkProc keeps these in step, and on confirm their state, not the stored status, decides
     * which code is saved.
     */
    private CheckBox auto, internet, settop, sailing;
    private View confirmBtn;
    private View guideBtn;
    /**
     * Stays null until the first confirm opens a progress dialog; either receiver dismisses it.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Holds the status code read when the screen was built.
     */
    private String defaultTQValue;
    /**
     * These four labels replace the "#quality" placeholder in the progress, success and failure
     * texts.
     */
    private String generalModeString;
    private String settopboxModeString;
    private String premiumModeString;
    private String autoModeString;


//--------------------------- LifyCycle ------------start--------------------------------

    protected void onCreate(Bundle savedInstanceState) {

        // The steps below run in order: setView fills the fields that setData and setEvent use. If
        // any step throws, the exception is logged and the later steps, including receiver
        // registration, are skipped.
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.more_transmission_qualiity_setting_activity);
            setBackTitle(getString(R.string.label_transmission_quality_setting));
            setView();
            setData();
            setEvent();
            // These receivers also fire for connection attempts started elsewhere, so they can run
            // before this screen has shown any dialog.
            registWSReceiver(connectSuccessReceiver, new IntentFilter("com.mellevan.SERVER_CONNECT_SUCCESS_INTENT"));
            registWSReceiver(connectFailReceiver, new IntentFilter("com.mellevan.SERVER_CONNECT_FAIL_INTENT"));


        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }


    private void setView() throws WSException {
        try {

            autoLayout = findViewById(R.id.set_auto_layout);
            internetLayout = findViewById(R.id.set_internet_layout);
            settopLayout = findViewById(R.id.set_settop_layout);
            sailingLayout = findViewById(R.id.set_sailing_layout);

            auto = (CheckBox) findViewById(R.id.set_auto);
            internet = (CheckBox) findViewById(R.id.set_internet);
            settop = (CheckBox) findViewById(R.id.set_settop);
            sailing = (CheckBox) findViewById(R.id.set_sailing);

            confirmBtn = findViewById(R.id.confirm_btn);

            guideBtn = findViewById(R.id.premiumGuideButton);


        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    private void setData() throws WSException {
        try {

            // Each check reads the status again. A stored code other than the four leaves every
            // box unchecked and unhighlighted. A null status throws here, so setEvent never runs
            // and the rows don't respond to clicks.
            if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("A")) {
                auto.setChecked(true);
                setLayoutBackground(autoLayout, R.color.C_sub_theme1);
            }
            if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("N")) {
                internet.setChecked(true);
                setLayoutBackground(internetLayout, R.color.C_sub_theme1);
            }
            if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("S")) {
                settop.setChecked(true);
                setLayoutBackground(settopLayout, R.color.C_sub_theme1);
            }
            if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                sailing.setChecked(true);
                setLayoutBackground(sailingLayout, R.color.C_sub_theme1);
            }

            // The labels are loaded here; ShowProgressDialog and both receivers use them to build
            // their texts.
            defaultTQValue = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);
            generalModeString = getString(R.string.label_transmission_quality_internet);
            settopboxModeString = getString(R.string.label_transmission_quality_settopbox);
            premiumModeString = getString(R.string.label_transmission_quality_sailing);
            autoModeString = getString(R.string.label_transmission_quality_auto);

        } catch (Exception e) {
            throw new WSException(e);
        }

    }


    private void setEvent() throws WSException {
        try {

            // All six views share this activity as their listener, and onClick tells them apart by
            // identity.
            autoLayout.setOnClickListener(this);
            internetLayout.setOnClickListener(this);
            settopLayout.setOnClickListener(this);
            sailingLayout.setOnClickListener(this);

            confirmBtn.setOnClickListener(this);

            guideBtn.setOnClickListener(this);



        } catch (Exception e) {
            throw new WSException(e);
        }
    }


//------------------------- Listener ---------------start-------------------------------

    private BroadcastReceiver connectSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String title = "";
                String msg = "";

                // The null check covers a broadcast that arrives before any confirm has created
                // the dialog.
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }

                // The message names the mode saved in the status store, not the checkbox state.
                // For example, "S" gives the templated success text followed by an extra
                // settop-box sentence.
                String quality = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);
                if (quality.equals("N")) {
                    title = getString(R.string.msg_transmission_connect_success_title).replace("#quality", generalModeString);
                    msg = getString(R.string.msg_transmission_connect_success_msg).replace("#quality", generalModeString);

                } else if (quality.equals("S")) {
                    title = getString(R.string.msg_transmission_connect_success_title).replace("#quality", settopboxModeString);
                    String smMsg = getString(R.string.msg_transmission_connect_success_msg).replace("#quality", settopboxModeString);
                    msg = smMsg.concat(getString(R.string.msg_transmission_connect_success_sm_msg));

                } else if (quality.equals("M")) {
                    title = getString(R.string.msg_transmission_connect_success_title).replace("#quality", premiumModeString);
                    msg = getString(R.string.msg_transmission_connect_success_msg).replace("#quality", premiumModeString);
                } else if (quality.equals("A")) {
                    title = getString(R.string.msg_transmission_connect_success_title).replace("#quality", autoModeString);
                    msg = getString(R.string.msg_transmission_connect_success_msg).replace("#quality", autoModeString);
                }

                // After a success the screen closes once the user acknowledges the alert.
                ShowAlertDialog(title, msg);

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Only the title is templated here; each mode's failure body is a fixed string resource.
     */
    private BroadcastReceiver connectFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String title = "";
                String msg = "";

                // Same null guard as in the success receiver, for failures that arrive with no
                // dialog open.
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }

                String quality = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);
                if (quality.equals("N")) {
                    title = getString(R.string.msg_transmission_connect_failed_title).replace("#quality", generalModeString);
                    msg = getString(R.string.msg_transmission_connect_failed_gm_msg);

                } else if (quality.equals("S")) {
                    title = getString(R.string.msg_transmission_connect_failed_title).replace("#quality", settopboxModeString);
                    msg = getString(R.string.msg_transmission_connect_failed_sm_msg);

                } else if (quality.equals("M")) {
                    title = getString(R.string.msg_transmission_connect_failed_title).replace("#quality", premiumModeString);
                    msg = getString(R.string.msg_transmission_connect_failed_pm_msg);
                } else if (quality.equals("A")) {
                    // For "A" only the title is set, so the body passed on is the empty default.
                    title = getString(R.string.msg_transmission_connect_failed_title).replace("#quality", autoModeString);
                }

                ShowAlertDialog(title, msg);

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_settings is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        try {
            // A click on a row whose box is already checked skips checkProc and falls through to
            // the background reset at the end.
            if (v.equals(autoLayout) && !auto.isChecked()) {
                checkProc("A");

            } else if (v.equals(internetLayout) && !internet.isChecked()) {
                checkProc("N");


            } else if (v.equals(settopLayout) && !settop.isChecked()) {
                checkProc("S");


            } else if (v.equals(sailingLayout) && !sailing.isChecked()) {
                checkProc("M");


            } else if (v.equals(confirmBtn)) {

                // checkProc leaves at most one box checked, so only one branch matches. If none is
                // checked, the status keeps its previous code.
                if (auto.isChecked()) {
                    WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "A");
                } else if (internet.isChecked()) {
                    WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "N");
                } else if (settop.isChecked()) {
                    WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "S");
                } else if (sailing.isChecked()) {
                    WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "M");
                }

                // The code is read back from the store so that the logic below works on the saved
                // value.
                String currentQuality = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);

                // mps 데이터 초과 상태에서 M으로 변경할 경우 연결 안함
                if(currentQuality.equals("M") && WSUtil.getStatus(WSStatusTypeEnum.mpsUsageOverYN).equals("Y")) {
                    // This return skips the progress dialog, the reconnection and the background
                    // update, even though "M" has already been saved above.
                    return;
                }

                // 연결 시도 고지 프로그레스바 오픈.
                ShowProgressDialog(currentQuality);
                // For "S" and "M", disconnectViewYN is set and a forced-disconnect broadcast is
                // sent before the connection refresh below.
                if (currentQuality.equals("S") || currentQuality.equals("M")) {

                    // 자동 접속 차단 상태로 변경
                    WSUtil.setStatus(WSStatusTypeEnum.disconnectViewYN, "Y");

                    // intent 날려서 disconnect 시킨다.
                    Intent itnt = new Intent("com.mellevan.FORCE_DISCONNECT_INTENT");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(itnt);
                }
                if (currentQuality.equals("M")) {

                    // Only "M" sets the MpsWorkData flag.
                    WSUtil.setStatus(WSStatusTypeEnum.MpsWorkData, "Y");

                }

                // The connection type is reset to NONE before refreshConnection. mConnection is
                // not declared in this class, so it is inherited from WSAppCompatActivity. The
                // result arrives through the two receivers.
                WSSConnectingManager.getInstance().setCurrentConnectionType(WSSConnectionType.NONE);
                mConnection.refreshConnection();
            }
            else if (v.equals(guideBtn)) {
                // Opens the premium guide screen and leaves the current selection unsaved.
                Intent itnt = new Intent();
                itnt.setClass(getApplicationContext(), PremiumGuideActivity.class);
                startActivity(itnt);
            }

            // Runs after every click that reaches here, including confirm and guide. All four rows
            // turn white, then the clicked view gets the highlight.
            removeLayoutBackground();
            setLayoutBackground(v, R.color.C_sub_theme1);


        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Unchecks all four boxes first, so after this exactly one matching box is checked. Any other
     * code leaves all four unchecked. For example, checkProc("S") ends with only settop checked.
     */
    private void checkProc(String quality) throws WSException {
        try {


            auto.setChecked(false);
            internet.setChecked(false);
            settop.setChecked(false);
            sailing.setChecked(false);

            if (quality.equals("A")) {
                auto.setChecked(true);
            } else if (quality.equals("N")) {
                internet.setChecked(true);
            } else if (quality.equals("S")) {
                settop.setChecked(true);
            } else if (quality.equals("M")) {
                sailing.setChecked(true);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    private void setLayoutBackground(View layout, int id) {
        // The color resource is loaded as a Drawable and set as the view's background.
        layout.setBackground(getResources().getDrawable(id));
    }


    private void removeLayoutBackground() {
        // Clears the highlight from all four rows before one is set again.
        setLayoutBackground(autoLayout, R.color.C_white);
        setLayoutBackground(internetLayout, R.color.C_white);
        setLayoutBackground(settopLayout, R.color.C_white);
        setLayoutBackground(sailingLayout, R.color.C_white);
    }


    //------------------------- Alert -----------------------------------start--------------------------------------------------------


    private void ShowProgressDialog(String quality) throws WSException {
        // Uses the same "#quality" substitution as the receivers. An unknown code leaves the title
        // and message empty.
        try {

            String title = "";
            String msg = "";

            if (quality.equals("N")) {
                title = getString(R.string.msg_transmission_connecting_title).replace("#quality", generalModeString);
                msg = getString(R.string.msg_transmission_connecting_message).replace("#quality", generalModeString);

            } else if (quality.equals("S")) {
                title = getString(R.string.msg_transmission_connecting_title).replace("#quality", settopboxModeString);
                msg = getString(R.string.msg_transmission_connecting_message).replace("#quality", settopboxModeString);

            } else if (quality.equals("M")) {
                title = getString(R.string.msg_transmission_connecting_title).replace("#quality", premiumModeString);
                msg = getString(R.string.msg_transmission_connecting_message).replace("#quality", premiumModeString);
            } else if (quality.equals("A")) {
                title = getString(R.string.msg_transmission_connecting_title).replace("#quality", autoModeString);
                msg = getString(R.string.msg_transmission_connecting_message).replace("#quality", autoModeString);
            }

            // The returned dialog is kept so that a later success or failure broadcast can dismiss
            // it.
            ringProgressDialog = new WSProgressDialog().show(this, title, msg, true, 120000);


        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void ShowAlertDialog(String title, String message) throws WSException {

        try {
            // The alert uses a custom inflated view for its title and body instead of the
            // builder's own title and message.
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated with no parent because the dialog attaches it through setView.
            final View alertView = inflater.inflate(R.layout.alert_view, null);
            TextView alert_title = (TextView) alertView.findViewById(R.id.alertTitle);
            TextView alert_content = (TextView) alertView.findViewById(R.id.alertContent);

            alert_title.setText(title);
            alert_content.setText(message);


            alert.setView(alertView);

            alert.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Confirming any result alert closes this settings screen.
                        TransmissionQualitySettingActivity.this.finish();

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }

                }
            });

            // show() creates and displays the dialog, which is then passed to the button-styling
            // helper.
            AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());


        } catch (Exception e) {
            throw new WSException(e);
        }

    }


}
