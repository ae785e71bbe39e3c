package com.mellevan.withsea.more.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.guide.GuideActivity;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.security.SecurityModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings reached from the More tab (job 12) and the help desk documents (job 10). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private AppHost host;
    private Activity settings;

    /** A member logged in with Korean as language, on the settings screen. */
    @Before
    public void loggedIn() throws Exception {
        host = new AppHost();
        MemberModel m = new MemberModel();
        m.setACCOUNTSEQ("7");
        m.setID("sailor");
        m.setLANGUAGE("KO");
        m.setLOGINTYPE(MemberModel.LoginType.WITHSEA);
        MemberModel.inputMember(m);
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "7");
        settings = host.start(new Intent(host.app, SettingActivity.class));
    }

    private Activity open(int rowId) throws Exception {
        settings.findViewById(rowId).performClick();
        return host.run(100);
    }

    private Activity tap(Activity a, String digits) throws Exception {
        for (char c : digits.toCharArray()) a.findViewById(a.getResources().getIdentifier("btn" + c, "id", a.getPackageName())).performClick();
        return host.run(800);
    }

    /** Chinese picked in the settings restarts the main screen in Chinese; English brings English back. */
    @Test
    public void languagePickedRestartsMainScreenInIt() throws Exception {
        assertEquals("한국어", ((TextView) settings.findViewById(R.id.user_language)).getText().toString());
        settings.finish();
        host.start(new Intent(host.app, MainActivity.class));
        host.run(100);
        Activity main = host.untilMain(1000, false); // the call-centre guide closed
        for (String[] pick : new String[][]{{"2", "CN", "更多", "设置", "언어"}, {"1", "EN", "More", "Settings", "语言"}}) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
            Activity set = host.open(main, R.id.go_setting, SettingActivity.class);
            assertEquals(pick[4], ((TextView) ((ViewGroup) set.findViewById(R.id.go_language)).getChildAt(0)).getText().toString()); // in the language in use
            Activity lang = host.open(set, R.id.go_language, LanguageActivity.class);
            ListView list = lang.findViewById(R.id.f_list);
            int row = Integer.parseInt(pick[0]);
            list.performItemClick(list.getChildAt(row), row, row);
            shadowOf(lang).clickMenuItem(R.id.confirm);
            host.run(100);
            Activity restarted = host.untilMain(5000, false);
            assertTrue(main.isFinishing());
            assertEquals(pick[1], MemberModel.getMemberInfoBySeq("7").getLANGUAGE());
            assertEquals(pick[2], restarted.getTitle().toString()); // on the More tab it was left on
            assertEquals(pick[3], ((TextView) restarted.findViewById(R.id.go_setting)).getText().toString());
            main = restarted;
        }
    }

    @Test
    public void alarmOffTurnsSoundAndVibrationOff() throws Exception {
        Activity conf = open(R.id.go_alarm);
        assertTrue(String.valueOf(conf), conf instanceof NotificationConfigActivity);
        assertTrue(((CheckBox) conf.findViewById(R.id.set_sound)).isChecked());
        conf.findViewById(R.id.set_alarmlayout).performClick();
        assertEquals("N", WSUtil.getStatus(WSStatusTypeEnum.setAlarm));
        assertEquals("N", WSUtil.getStatus(WSStatusTypeEnum.setSound));
        assertEquals("N", WSUtil.getStatus(WSStatusTypeEnum.setVibe));
    }

    @Test
    public void fontSizeIsStored() throws Exception {
        Activity font = open(R.id.go_font);
        assertTrue(String.valueOf(font), font instanceof WithTalkRoomFontActivity);
        font.findViewById(R.id.set_fontllayout).performClick();
        assertEquals("18", WSUtil.getStatus(WSStatusTypeEnum.setSmall));
        assertTrue(((CheckBox) font.findViewById(R.id.set_font_l)).isChecked());
    }

    /** Turning the lock on sets a PIN entered twice; the lock screen then refuses a wrong PIN. */
    @Test
    public void appLockRefusesWrongPin() throws Exception {
        Activity sec = open(R.id.go_security);
        assertTrue(String.valueOf(sec), sec instanceof SecuritySettingActivity);
        sec.findViewById(R.id.security).performClick();
        Activity pad = host.run(100);
        assertTrue(String.valueOf(pad), pad instanceof SecurityActivity);
        tap(pad, "1234");
        tap(pad, "1234");
        assertTrue(host.current() instanceof SecuritySettingActivity);
        assertEquals("1234", SecurityModel.getSecurity("7").getPASSWORD());

        settings = host.start(new Intent(host.app, SettingActivity.class));
        Activity lock = open(R.id.go_security);
        assertTrue(String.valueOf(lock), lock instanceof SecurityActivity);
        tap(lock, "9999");
        assertEquals(lock.getString(R.string.msg_security_wrong), ((TextView) lock.findViewById(R.id.security_msg)).getText().toString());
        assertTrue(tap(lock, "1234") instanceof SecuritySettingActivity);
        assertTrue(lock.isFinishing());
    }

    /** With the lock on, the PIN is asked when the app comes back from the background, and when it starts again. */
    @Test
    public void appLockAsksOnReturnAndNewStart() throws Exception {
        SecurityModel pin = new SecurityModel();
        pin.setACCOUNTSEQ("7");
        pin.setPASSWORD("1234");
        SecurityModel.insertSecurity(pin);
        Activity lock = host.homeAndBack(700);
        assertTrue(String.valueOf(lock), lock instanceof SecurityActivity);
        assertTrue(tap(lock, "1234") instanceof SettingActivity);
        assertTrue(host.run(700) instanceof SettingActivity);

        host = new AppHost();
        host.launch();
        lock = host.run(5000);
        if (lock instanceof GuideActivity) { // the call-centre guide opened over the lock, which closed itself; closed, the main screen asks again
            lock.findViewById(R.id.closeBtn).performClick();
            lock = host.run(700);
        }
        assertTrue(String.valueOf(lock), lock instanceof SecurityActivity);
        tap(lock, "1234");
        Activity main = host.untilMain(1000, false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    @Test
    public void serverIpIsStored() throws Exception {
        Activity ip = open(R.id.go_serverip);
        assertTrue(String.valueOf(ip), ip instanceof ServerIpActivity);
        String[] parts = ip.getString(R.string.config_WithSeaIp1).split("\\.");
        int[] ids = {R.id.ip_1, R.id.ip_2, R.id.ip_3, R.id.ip_4};
        for (int i = 0; i < 4; i++) ((EditText) ip.findViewById(ids[i])).setText(parts[i]);
        ((CheckBox) ip.findViewById(R.id.alert_check)).setChecked(true);
        shadowOf(ip).clickMenuItem(R.id.confirm);
        assertEquals(ip.getString(R.string.config_WithSeaIp1), WSUtil.getStatus(WSStatusTypeEnum.save_ip));
        assertEquals("1", WSUtil.getStatus(WSStatusTypeEnum.ip_alert_check));
    }

    @Test
    public void helpDeskOpensTermsAndLicences() throws Exception {
        Activity desk = open(R.id.go_customercenter);
        assertTrue(String.valueOf(desk), desk instanceof HelpDeskActivity);
        desk.findViewById(R.id.go_terms).performClick();
        Activity terms = host.run(100);
        assertTrue(String.valueOf(terms), terms instanceof UseTermsActivity);
        String url = shadowOf((WebView) terms.findViewById(R.id.clause_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(WSConfig.ClauseService));
        desk.findViewById(R.id.go_license).performClick();
        Activity oss = host.run(100);
        assertTrue(String.valueOf(oss), oss instanceof OpenSourceLicenseActivity);
        ListView list = oss.findViewById(R.id.oss_list);
        assertTrue(list.getCount() > 2);
        View row = list.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.oss_name)).getText().length() > 0);
    }
}
