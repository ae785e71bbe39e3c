package com.mellevan.withsea.member;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership jobs a new user does through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    private StandInServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private Activity loginScreen() throws Exception {
        host.launch();
        Activity login = host.runUntil(LoginActivity.class, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        return login;
    }

    private String alertText(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing())) host.run(100);
        return WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing() ? null
                : ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString();
    }

    private void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * On a French device the start asks for a language: Korean picked there shows the log-in
     * screen in Korean, and the account signed up next is stored with KO.
     */
    @Test
    @Config(qualifiers = "fr")
    public void registerInLanguagePickedAtStart() throws Exception {
        host.launch();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.vesselListView);
        assertEquals("Korean", langs.getItemAtPosition(0));
        langs.performItemClick(null, 0, 0);
        Activity login = host.runUntil(LoginActivity.class, 5000);
        assertEquals("로그인", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());
        Activity form = host.open(login, R.id.to_regist_btn, RegistAgreementActivity.class);
        ((CheckBox) form.findViewById(R.id.regist_agree_terms)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.regist_agree_privacy)).setChecked(true);
        text(form, R.id.regist_id, "seaman1");
        form.findViewById(R.id.regist_id_check_btn).performClick();
        assertEquals("사용할 수 있는 ID입니다.", alertText(5000));
        WSAlert.alertDialog.dismiss();
        text(form, R.id.regist_password, "sea-pass1");
        text(form, R.id.regist_password_confirm, "sea-pass9");
        text(form, R.id.regist_name, "Kim");
        form.findViewById(R.id.regist_btn).performClick();
        assertEquals("비밀번호 확인이(가) 비밀번호과(와) 일치해야 합니다.", alertText(1000));
        WSAlert.alertDialog.dismiss();
        text(form, R.id.regist_password_confirm, "sea-pass1");
        form.findViewById(R.id.regist_btn).performClick();
        assertEquals(form.getString(R.string.msg_regist_success), alertText(5000));
        WSAlert.alertDialog.dismiss();
        assertTrue(host.run(300) instanceof LoginActivity);
        assertEquals("KO", server.account("1001", "language")); // the server's first account
    }

    /** Whether the exception recorded with that message has gone to the server (its ISSEND). */
    private static String bugSent(String message) throws Exception {
        try (Cursor c = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION).getReadableDatabase()
                .rawQuery("SELECT ISSEND FROM MMSC_BUG_REPORT WHERE STACKTRACE LIKE ?", new String[] {"%" + message + "%"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Signed in, an exception the app recorded before goes to the server. */
    @Test
    public void loginReachesMainWithAuthedSocket() throws Exception {
        String seq = server.addAccount("seaman2", "sea-pass2", "Lee");
        server.setAccount(seq, "phone", "+821099998888");
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
        WSUtil.saveExceptionInfo(new IllegalStateException("Recorded ashore"));
        Activity main = host.login("seaman2", "sea-pass2");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("Lee", MemberModel.getMemberInfoBySeq(seq).getNAME());
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed));
        assertEquals("SHORE", WSUtil.getStatus(WSStatusTypeEnum.place));
        // the device's push token goes to the server for the account
        host.waitFor(() -> "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.fcmTokenStatus)), 5000);
        assertTrue(!WSUtil.getStatus(WSStatusTypeEnum.fcmToken).isEmpty());
        assertEquals(WSUtil.getStatus(WSStatusTypeEnum.fcmToken), server.account(seq, "fcmToken"));
        host.waitFor(() -> "Y".equals(bugSent("Recorded ashore")), 5000);
        assertEquals("Y", bugSent("Recorded ashore"));
        // the PIK response stores the device's own number in place of the "+82" one
        host.waitFor(() -> "01012345678".equals(MemberModel.getMemberInfoBySeq(seq).getPHONE()), 5000);
        assertEquals("01012345678", MemberModel.getMemberInfoBySeq(seq).getPHONE());
        assertEquals("82", MemberModel.getMemberInfoBySeq(seq).getPHONE_NATION());
    }

    /** A signed-in Google account with no member is offered registration; one joined to a member logs in. */
    @Test
    public void socialLoginBySocialIdOrOfferRegistration() throws Exception {
        server.setAccount(server.addAccount("seaman4", "sea-pass4", "Jung"), "social", "GOOGLE:g-4");
        try {
            SignInHubActivity.setAccount("g-5", "Han", "", "");
            Activity login = loginScreen();
            login.findViewById(R.id.google_login_btn).performClick();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !(ShadowDialog.getLatestDialog() instanceof AlertDialog)) host.run(100);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(String.format(login.getString(R.string.msg_to_regist), "GOOGLE"), ((TextView) offer.findViewById(R.id.alertContent)).getText().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(host.run(300) instanceof RegistAgreementActivity);
            host.current().finish();
            host.run(100);

            SignInHubActivity.setAccount("g-4", "Jung", "", "");
            login.findViewById(R.id.google_login_btn).performClick();
            Activity main = host.untilMain(15000, true);
            assertTrue(String.valueOf(main), main instanceof MainActivity);
            assertEquals("seaman4", WSUtil.getStatus(WSStatusTypeEnum.userid));
        } finally {
            SignInHubActivity.setAccount(null, null, null, null);
        }
    }

    /** Google's sign-in screen, with nobody signed in, returns no account: the app's message, and the buttons back. */
    @Test
    public void googleWithNobodySignedInEndsInMessage() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.google_login_btn).performClick();
        assertEquals("errorCode:12501", alertText(5000));
        assertEquals(View.VISIBLE, login.findViewById(R.id.oauth_btn_layout).getVisibility());
    }

    /** The Facebook SDK's own sign-in, with nobody signed in, ends in the app's message and gives the buttons back. */
    @Test
    public void facebookWithNobodySignedInEndsInMessage() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.fb_login_btn).performClick();
        assertEquals("Login Cancel", alertText(5000));
        assertEquals(View.VISIBLE, login.findViewById(R.id.oauth_btn_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.oauth_progress).getVisibility());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        server.addAccount("seaman3", "sea-pass3", "Park");
        Activity login = loginScreen();
        ((WSEditText) login.findViewById(R.id.login_id)).setText("seaman3");
        ((WSEditText) login.findViewById(R.id.login_password)).setText("wrong-pass3");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.msg_failed_on_login), alertText(5000));
        assertTrue(host.run(500) instanceof LoginActivity);
    }
}
