package com.mellevan.withsea.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.broadcastreceiver.AppBackgroundChecker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.security.SecurityModel;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.more.setting.SecurityActivity;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's screens: binds WSService (mConnection), applies the member's language, puts
 * up the custom action bar (back button, title, count, counselor button, connection icon, skinned
 * by SailingManager), shows the progress ring of server requests, and unregisters on destroy the
 * local receivers registered through registWSReceiver.
 */
public class WSAppCompatActivity extends AppCompatActivity {

    /**
     * Set by SetTopBoxAuthActivity when the set-top box accepts this device; cleared when the
     * server reports an authentication failure (WSBroadCaster.setTopBoxAuthFailure).
     */
    public static boolean isSetTopBoxAuth = false;

    /**
     * Shared by all screens; ServerIpActivity turns it off while it is open.
     */
    private static boolean ipAlert = true;

    /**
     * Connection to WSService, bound in onCreate; work given before the binding completes is
     * queued by WSSConnection.
     */
    public WSSConnection mConnection = new WSSConnection();

    protected ProgressDialog ringProgressDialog;

    private List<BroadcastReceiver> receiverBox = new ArrayList<>();

    private View backBtn;
    private TextView titleView;
    private TextView countView;

    /**
     * Re-skins the action bar when the connection state or the connected place changes.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setActionBarSkin();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // 언어 적용
        super.attachBaseContext(WSUtil.setLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setCustomActionBar();
            bindService(new Intent(this, WSService.class), mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT");
            filter.addAction("com.mellevan.CONNECT_PLACE_INTENT");
            LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, filter);
            setActionBarSkin();

            if (ipAlert && "1".equals(WSUtil.getStatus(WSStatusTypeEnum.ip_alert_check))) {
                String msg = getString(R.string.infra_msg_ip_alert).replace("#ip", WSUtil.getStatus(WSStatusTypeEnum.c_ip));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            checkAppLock();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        if (!isAppLock()) {
            AppBackgroundChecker.getInstance().startActivityTransitionTimer();
        }
    }

    /** The lock screen that checkAppLock opens. */
    private boolean isAppLock() {
        return this instanceof SecurityActivity && "Y".equals(getIntent().getStringExtra("newActivity"));
    }

    /**
     * Back from the background, or a new start, with the lock on: the lock screen asks for the
     * PIN, and the app counts as in the foreground only once the PIN is given there.
     */
    private void checkAppLock() throws Exception {
        if (isAppLock() || isFinishing()) {
            return;
        }
        if (!(this instanceof SecurityActivity) && AppBackgroundChecker.getInstance().wasInBackground()
                && SecurityModel.getSecurity(WSUtil.getStatus(WSStatusTypeEnum.accountSeq)).getISSECURITY().equals(SecurityModel.ON)) {
            startActivity(new Intent(this, SecurityActivity.class).putExtra("newActivity", "Y"));
        } else {
            AppBackgroundChecker.getInstance().stopActivityTransitionTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            for (BroadcastReceiver receiver : receiverBox) {
                lbm.unregisterReceiver(receiver);
            }
            receiverBox.clear();
            unbindService(mConnection);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.infra_action_bar, null);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backBtn = view.findViewById(R.id.infra_ab_back);
        titleView = (TextView) view.findViewById(R.id.infra_ab_title);
        countView = (TextView) view.findViewById(R.id.count);
        titleView.setText(getTitle());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Colours the action bar and status bar and sets the connection icon for the current
     * transmission quality and connection state.
     */
    private void setActionBarSkin() throws WSException {
        String place = WSUtil.getStatus(WSStatusTypeEnum.place);
        SailingManager.Place p = "VESSEL".equals(place) ? SailingManager.Place.Ship
                : "MPS".equals(place) ? SailingManager.Place.MPS : SailingManager.Place.Shore;
        SailingManager.getInstance().setActionBarSkin(p, getSupportActionBar(), this);
    }

    /**
     * Shows the title without a count (the friend tab adds its count with setCount).
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Title with a back button, for screens opened from another.
     */
    public void setBackTitle(String title) {
        try {
            setTitle(title);
            backBtn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Title with a back button and a count after it, e.g. "3/10" chosen pictures.
     */
    public void setBackTitleCont(String title, String cont) {
        setBackTitle(title);
        setCount(cont);
    }

    /**
     * Count shown after the title, e.g. the number of friends.
     */
    public void setCount(String count) {
        try {
            countView.setText(count);
            countView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * @param color colour resource id, e.g. R.color.Statusbar_theme1
     */
    public void setStatusBarColor(int color) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Turns the server IP notice shown on each screen (when checked in ServerIpActivity) on or
     * off.
     */
    public void setIpAlert(boolean on) {
        ipAlert = on;
    }

    /**
     * Progress ring while waiting for the server; it closes itself after ten seconds.
     */
    public void showRingProgressServerRequest() throws WSException {
        try {
            disableRingProgress();
            ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute),
                    getString(R.string.msg_request_server), true, 10 * 1000);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Premium sending is refused while it is expired (1), used up (2) or not usable here (3).
     */
    protected boolean checkPremium() throws WSException {
        if (BillingManager.checkPremiumService() == 1) {
            WSAlert.show(this, R.string.msg_need_to_use_premium_service);
            return false;
        } else if (BillingManager.checkPremiumService() == 2) {
            WSAlert.show(this, R.string.msg_premium_capa_excess);
            return false;
        } else if (BillingManager.checkPremiumService() == 3) {
            WSAlert.show(this, R.string.msg_need_to_update_credit);
            return false;
        }
        return true;
    }

    /**
     * Sends a ready message to the server through the bound service.
     */
    protected void sendMessage(final JSONObject cbjson) throws WSException {
        mConnection.work(new WSSWorker() {
            @Override
            public void doWork(WSService service) {
                service.serviceWork(new WSSMessenger() {
                    @Override
                    public JSONObject work(WSSData data) {
                        return cbjson;
                    }
                });
            }
        });
    }

    public void disableRingProgress() throws WSException {
        try {
            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Registers a local receiver for as long as the screen lives (unregistered in onDestroy).
     */
    protected void registWSReceiver(BroadcastReceiver receiver, IntentFilter filter) throws WSException {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            receiverBox.add(receiver);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Unregisters a receiver before the screen ends (all of its filters).
     */
    protected void removeReceiver(BroadcastReceiver receiver) throws WSException {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiverBox.removeAll(Collections.singleton(receiver));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
