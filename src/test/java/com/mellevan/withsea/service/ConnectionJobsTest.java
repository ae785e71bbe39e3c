package com.mellevan.withsea.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.broadcastreceiver.WSAlarmReceiver;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.more.setting.TransmissionQualitySettingActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main socket kept up: after a lifted blacklist, and by the idle alarm. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    private StandInServer server;
    private AppHost host;
    private String seq;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        seq = server.addAccount("deck1", "deck-pass1", "Yoon");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean authedWithin(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !"Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed))) host.run(100);
        return "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed));
    }

    /** A blocked member opens the app again after the server lifted the block: the main screen shows and the socket is back. */
    @Test
    public void socketReturnsAfterLiftedBlock() throws Exception {
        server.setAccount(seq, "blackListMessage", "Unpaid dues");
        host.launch();
        Activity login = host.runUntil(LoginActivity.class, 5000);
        ((WSEditText) login.findViewById(R.id.login_id)).setText("deck1");
        ((WSEditText) login.findViewById(R.id.login_password)).setText("deck-pass1");
        login.findViewById(R.id.login_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()) host.run(100);
        assertEquals("BL" + seq, WSUtil.getStatus(WSStatusTypeEnum.blackListKey));

        server.setAccount(seq, "blackListMessage", "");
        host = new AppHost();
        host.launch();
        Activity main = host.untilMain(10000, false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("", WSUtil.getStatus(WSStatusTypeEnum.blackListKey));
        assertTrue(authedWithin(10000));
    }

    /** The connector schedules the idle alarm; when it goes off, a dropped link comes back and the next alarm is set. */
    @Test
    public void idleAlarmReconnectsAndComesAgain() throws Exception {
        host.login("deck1", "deck-pass1");
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(WSAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        LocalBroadcastManager.getInstance(host.app).sendBroadcastSync(new Intent("com.mellevan.FORCE_DISCONNECT_INTENT"));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed))) host.run(100);
        alarms.fireAlarm(alarm);
        assertTrue(authedWithin(10000));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /** A link the server drops (a second session took the account) comes back after the connector's pause, not at once, so two sessions don't close each other in a loop. */
    @Test
    public void droppedLinkComesBackAfterPause() throws Exception {
        host.login("deck1", "deck-pass1");
        try (Socket other = new Socket("127.0.0.1", Integer.parseInt(host.app.getString(R.string.config_serverPort)))) {
            other.getOutputStream().write(("{\"header\":{\"work\":\"auth\",\"accountSeq\":\"" + seq + "\"},\"body\":{\"userToken\":\""
                    + WSUtil.getStatus(WSStatusTypeEnum.token) + "\"}}\n").getBytes(StandardCharsets.UTF_8));
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed))) host.run(20);
            long dropped = System.currentTimeMillis();
            assertTrue(authedWithin(10000));
            assertTrue(System.currentTimeMillis() - dropped >= 1500);
        }
    }

    /** Logged in, a certified account (no certification reminder among the alerts), on the More tab. */
    private Activity moreTab() throws Exception {
        server.setAccount(seq, "certified", "true");
        Activity main = host.login("deck1", "deck-pass1");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        return main;
    }

    /** Confirms the row on the More tab's connection setting; returns what the alerts then shown say, the last one's button closing the screen. */
    private List<String> switchTo(Activity main, int row) throws Exception {
        Activity tq = host.open(main, R.id.go_transmissionQuality, TransmissionQualitySettingActivity.class);
        tq.findViewById(row).performClick();
        int before = ShadowDialog.getShownDialogs().size() + 1; // after the progress dialog
        tq.findViewById(R.id.confirm_btn).performClick();
        host.waitFor(() -> ShadowDialog.getShownDialogs().size() > before, 10000);
        host.run(500);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        List<String> said = new ArrayList<>();
        for (Dialog d : shown.subList(before, shown.size())) said.add(((TextView) d.findViewById(R.id.alertContent)).getText().toString());
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        return said;
    }

    /** Five switches in a row from Automatic to Internet: each ends in the success message for that mode alone. */
    @Test
    public void internetSwitchSucceedsEachTime() throws Exception {
        Activity main = moreTab();
        String ok = main.getString(R.string.msg_transmission_connect_success_msg).replace("#quality", main.getString(R.string.label_transmission_quality_internet));
        String auto = main.getString(R.string.msg_transmission_connect_success_msg).replace("#quality", main.getString(R.string.label_transmission_quality_auto));
        for (int i = 0; i < 5; i++) {
            assertEquals(Collections.singletonList(auto), switchTo(main, R.id.set_auto_layout));
            assertEquals(Collections.singletonList(ok), switchTo(main, R.id.set_internet_layout));
        }
    }

    /** A switch to Set-top box ends in its success message and keeps the link it made (the screen's forced disconnect, sent before, came after it). */
    @Test
    public void settopSwitchKeepsItsLink() throws Exception {
        Activity main = moreTab();
        String ok = main.getString(R.string.msg_transmission_connect_success_msg).replace("#quality", main.getString(R.string.label_transmission_quality_settopbox));
        assertEquals(Collections.singletonList(ok + main.getString(R.string.msg_transmission_connect_success_sm_msg)), switchTo(main, R.id.set_settop_layout));
        assertTrue(WSServerConnector.getInstance().isConnected());
    }

    /** With the server gone, a switch to Internet ends in the failure message. */
    @Test
    public void internetSwitchFailsWithoutServer() throws Exception {
        Activity main = moreTab();
        server.stop();
        assertEquals(Collections.singletonList(main.getString(R.string.msg_transmission_connect_failed_gm_msg)), switchTo(main, R.id.set_internet_layout));
    }
}
