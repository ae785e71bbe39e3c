package com.mellevan.withsea.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.BuildConfig;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.counselor.CounselorActivity;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.gallery.GalleryFolderActivity;
import com.mellevan.withsea.gallery.GalleryGridActivity;
import com.mellevan.withsea.gallery.GalleryJobsTest;
import com.mellevan.withsea.gallery.GalleryViewActivity;
import com.mellevan.withsea.member.CertificationActivity;
import com.mellevan.withsea.member.FindPasswordActivity;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.more.billing.BillingManageActivity;
import com.mellevan.withsea.more.billing.BillingUseActivity;
import com.mellevan.withsea.more.profile.MyProfileActivity;
import com.mellevan.withsea.more.profile.PinNumberActivity;
import com.mellevan.withsea.more.selfdiagnosis.SelfDiagnosisActivity;
import com.mellevan.withsea.more.setting.AppInfoActivity;
import com.mellevan.withsea.more.setting.LeaveDoneActivity;
import com.mellevan.withsea.more.setting.LeaveGuideActivity;
import com.mellevan.withsea.more.setting.PassWordModifyActivity;
import com.mellevan.withsea.more.setting.SettingActivity;
import com.mellevan.withsea.more.setting.UserInfoActivity;
import com.mellevan.withsea.more.usage.UsageActivity;
import com.mellevan.withsea.settopboxauth.SetTopBoxAuthActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs beyond register/login, set-top box, usage, self-diagnosis, file sync, counselor. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StandInServer server;
    private AppHost host;
    private String seq;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner calls back after layout, as on a device
        Field db = WSDBHelperProxy.class.getDeclaredField("helper"); // static: a new install each test
        db.setAccessible(true);
        db.set(null, null);
        server = startServer();
        seq = server.addAccount("mate1", "sea-pass1", "Choi");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** AppHost.startServer, with the set-top box socket too (waiting while another run holds the ports). */
    private static StandInServer startServer() throws Exception {
        int[] ids = {R.string.config_serverPort, R.string.config_MESSAGEWEBSERVICEPORT, R.string.config_FILEWEBSERVICEPORT,
                R.string.config_serverFilePort, R.string.config_setTopBoxAuthPort};
        int[] p = new int[5];
        for (int i = 0; i < 5; i++) p[i] = Integer.parseInt(org.robolectric.RuntimeEnvironment.getApplication().getString(ids[i]));
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(500)) {
            StandInServer s = new StandInServer(p[0], p[1], p[2], p[3]);
            s.setSetTopBoxAuthPort(p[4]);
            try {
                s.start();
                return s;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private String alert(long ms) throws Exception {
        host.waitFor(() -> WSAlert.alertDialog != null && WSAlert.alertDialog.isShowing(), ms);
        if (WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing()) return null;
        String s = ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString();
        WSAlert.alertDialog.dismiss();
        return s;
    }

    private static void text(Activity a, int id, String s) {
        View v = a.findViewById(id);
        if (v instanceof WSEditText) ((WSEditText) v).setText(s);
        else ((TextView) v).setText(s);
    }

    /** Logged in, on the More tab of the main screen. */
    private Activity moreTab() throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(300);
        return main;
    }

    @Test
    public void findPasswordMailsOnlyToKnownIdWithMail() throws Exception {
        server.setAccount(seq, "email", "choi@sea.example");
        host.launch();
        Activity find = host.open(host.runUntil(LoginActivity.class, 5000), R.id.to_pwd_find_btn, FindPasswordActivity.class);
        find.findViewById(R.id.find_password_btn).performClick();
        assertEquals(find.getString(R.string.msg_member_input_id), alert(1000));
        text(find, R.id.find_password_id, "nobody");
        find.findViewById(R.id.find_password_btn).performClick();
        assertEquals(find.getString(R.string.msg_not_exist_id), alert(5000));
        text(find, R.id.find_password_id, "mate1");
        find.findViewById(R.id.find_password_btn).performClick();
        assertEquals(find.getString(R.string.msg_find_password_mail_send), alert(5000));
        host.waitFor(find::isFinishing, 1000);
        assertTrue(find.isFinishing());
    }

    /** Account info: phone certification (a wrong number first), then birth and password saved. */
    @Test
    public void accountInfoCertifiesPhoneAndSaves() throws Exception {
        Activity settings = host.open(moreTab(), R.id.go_setting, SettingActivity.class);
        Activity info = host.open(settings, R.id.go_account, UserInfoActivity.class);
        assertTrue(info.findViewById(R.id.phone_nation).hasOnClickListeners());
        text(info, R.id.phone, "01012345678");
        Activity cert = host.open(info, R.id.phone_cert_btn, CertificationActivity.class);
        assertEquals("01012345678", ((TextView) cert.findViewById(R.id.cert_target)).getText().toString());
        cert.findViewById(R.id.cert_request_btn).performClick();
        assertEquals(cert.getString(R.string.msg_cert_no_sent), alert(5000));
        text(cert, R.id.cert_no, "000000");
        cert.findViewById(R.id.cert_confirm_btn).performClick();
        assertEquals(cert.getString(R.string.msg_cert_no_wrong), alert(5000));
        assertEquals("false", server.account(seq, "certified"));
        text(cert, R.id.cert_no, server.state("certNumbers").replaceAll(".*=(\\d+)\\}$", "$1"));
        cert.findViewById(R.id.cert_confirm_btn).performClick();
        host.waitFor(cert::isFinishing, 5000);
        assertEquals("true", server.account(seq, "certified"));
        assertEquals("Y", MemberModel.getMemberInfoBySeq(seq).getPHONE_CERT_YN());
        assertEquals(info.getString(R.string.msg_certification_completion), alert(1000));
        assertFalse(info.findViewById(R.id.phone_cert_btn).isEnabled());

        info.findViewById(R.id.birthDay).performClick(); // the row opens the date picker
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_year)).setValue(1990);
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_month)).setValue(4);
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_day)).setValue(19);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        text(info, R.id.password, "new-pass12");
        text(info, R.id.password_confirm, "new-pass12");
        ((android.widget.Spinner) info.findViewById(R.id.language)).setSelection(2); // the spinner's third language
        shadowOf(info).clickMenuItem(R.id.confirm);
        host.waitFor(info::isFinishing, 5000);
        assertEquals("CN", server.account(seq, "language"));
        assertEquals("CN", MemberModel.getMemberInfoBySeq(seq).getLANGUAGE());
        assertEquals("new-pass12", server.account(seq, "password"));
        assertEquals("1990-5-20", server.account(seq, "birth"));
        assertEquals("01012345678", server.account(seq, "phone")); // modify left what it did not send
        assertEquals("1990-5-20", MemberModel.getMemberInfoBySeq(seq).getBIRTH());
    }

    /** The password screen, opened from account info, sends nothing until both fields agree. */
    @Test
    public void passwordModifyNeedsMatchingFields() throws Exception {
        Activity info = host.open(host.open(moreTab(), R.id.go_setting, SettingActivity.class), R.id.go_account, UserInfoActivity.class);
        Activity pw = host.open(info, R.id.password_layout, PassWordModifyActivity.class);
        text(pw, R.id.password, "new-pass12");
        text(pw, R.id.password_confirm, "new-pass13");
        pw.findViewById(R.id.modify_btn).performClick();
        host.run(1000);
        assertFalse(pw.isFinishing());
        assertEquals("sea-pass1", server.account(seq, "password"));
        text(pw, R.id.password_confirm, "new-pass12");
        pw.findViewById(R.id.modify_btn).performClick();
        host.waitFor(pw::isFinishing, 5000);
        assertEquals("new-pass12", server.account(seq, "password"));
    }

    @Test
    public void withdrawWipesAndEnds() throws Exception {
        Activity settings = host.open(moreTab(), R.id.go_setting, SettingActivity.class);
        Activity leave = host.open(settings, R.id.go_leave, LeaveGuideActivity.class);
        View check = ((ViewGroup) leave.findViewById(R.id.exit_check)).getChildAt(0);
        assertFalse(leave.findViewById(R.id.exit_btn).isEnabled()); // not ticked yet
        check.performClick();
        check.performClick();
        assertFalse(leave.findViewById(R.id.exit_btn).isEnabled()); // unticked: no leaving
        check.performClick();
        leave.findViewById(R.id.exit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity done = host.runUntil(LeaveDoneActivity.class, 5000);
        assertTrue(String.valueOf(done), done instanceof LeaveDoneActivity);
        assertEquals("true", server.account(seq, "exited"));
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.needReInstall));
        assertEquals("", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
    }

    /** My profile: name and message saved; a photo picked from the gallery is sent, then deleted. */
    @Test
    public void myProfileSavesNameMessageAndPhoto() throws Exception {
        Activity main = moreTab();
        Activity profile = host.open(main, R.id.go_profile, MyProfileActivity.class);
        text(profile, R.id.my_profile_name, " ");
        profile.findViewById(R.id.my_profile_save_btn).performClick();
        assertEquals(profile.getString(R.string.msg_regist_need_name), alert(1000));
        text(profile, R.id.my_profile_name, "Choi Sea");
        text(profile, R.id.my_profile_message, "on deck");
        profile.findViewById(R.id.my_profile_save_btn).performClick();
        host.waitFor(profile::isFinishing, 5000);
        assertEquals("Choi Sea", server.account(seq, "name"));
        assertEquals("on deck", server.account(seq, "profileMessage"));
        assertEquals("Choi Sea", MemberModel.getMemberInfoBySeq(seq).getNAME());

        GalleryJobsTest.Media media = Robolectric.setupContentProvider(GalleryJobsTest.Media.class, "media");
        File png = new File(host.app.getFilesDir(), "Deck/pick.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        media.images.add(new String[]{"Deck", png.getPath()});
        profile = host.open(main, R.id.go_profile, MyProfileActivity.class);
        profile.findViewById(R.id.my_profile_photo).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.item1).performClick();
        Activity gallery = host.runUntil(GalleryFolderActivity.class, 3000);
        assertEquals(1, gallery.getIntent().getIntExtra("maxCount", 0));
        host.run(300);
        ListView folders = gallery.findViewById(R.id.list);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        Activity grid = host.runUntil(GalleryGridActivity.class, 3000);
        ((GridView) grid.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.image).performClick();
        shadowOf(grid).clickMenuItem(R.id.confirm);
        host.runUntil(GalleryViewActivity.class, 3000).findViewById(R.id.accept_btn).performClick();
        host.waitFor(() -> !server.account(seq, "photo").isEmpty(), 5000);
        assertTrue(host.current() instanceof MyProfileActivity);
        byte[] sent = this.<Map<String, byte[]>>field(field(server, "st"), "files").get("profile|" + seq);
        assertEquals(40, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

        profile.findViewById(R.id.my_profile_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        host.waitFor(() -> server.account(seq, "photo").isEmpty(), 5000);
        assertEquals("", server.account(seq, "photo"));
        assertEquals("", MemberModel.getMemberInfoBySeq(seq).getPHOTO());
    }

    /** The text of the newest dialog on screen built on the app's alert view (a screen's own, not WSAlert's), closed after. */
    private String dialogText(long ms) throws Exception {
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), ms);
        Dialog d = ShadowDialog.getLatestDialog();
        String s = ((TextView) d.findViewById(R.id.alertContent)).getText().toString();
        d.dismiss();
        return s;
    }

    /** Coupon PIN from my profile: codes the server does not hold, whose time is over, that are used up, or that an account with an agent code may not take are refused. */
    @Test
    public void pinNumberRefusesCodes() throws Exception {
        long later = System.currentTimeMillis() + 86400000L;
        server.addProvisionCode("PC7002", "Free month", "30", "D", 5, System.currentTimeMillis() - 1000);
        server.addProvisionCode("PC7003", "Free month", "30", "D", 0, later);
        server.addProvisionCode("PC7004", "Free month", "30", "D", 5, later);
        server.addAgentCode("AA7005", "Agent month", "30", "D");
        server.setAccount(seq, "agentCode", "AA7000");
        server.setAccount(seq, "certified", "true"); // no certification reminder over the screen's own alerts
        Activity pin = host.open(host.open(moreTab(), R.id.go_profile, MyProfileActivity.class), R.id.my_profile_pin_btn, PinNumberActivity.class);
        String[] codes = {"AA7001", "PC7001", "PC7002", "PC7003", "PC7004"};
        int[] refusals = {R.string.msg_agent_code_wrong, R.string.msg_free_provision_notexistcode, R.string.msg_free_provision_wrongdate,
                R.string.msg_free_provision_overlimit, R.string.msg_free_provision_useagentcode};
        for (int i = 0; i < codes.length; i++) {
            text(pin, R.id.pin_number, codes[i]);
            shadowOf(pin).clickMenuItem(R.id.confirm);
            assertEquals(codes[i], pin.getString(refusals[i]), alert(5000));
        }
        text(pin, R.id.pin_number, "AA7005");
        shadowOf(pin).clickMenuItem(R.id.confirm);
        assertEquals(pin.getString(R.string.msg_agent_code_only_one), dialogText(5000));
        text(pin, R.id.pin_number, "withsea");
        shadowOf(pin).clickMenuItem(R.id.confirm);
        assertEquals(pin.getString(R.string.msg_coupon_refresh), alert(5000));
        assertEquals("[]", server.account(seq, "coupons"));
        assertEquals("AA7000", WSUtil.getStatus(WSStatusTypeEnum.agentCode));
    }

    /** Codes the server holds are taken from the coupon PIN: a free-provision code once an account, then an agent code; my coupons list both, the agent's with its code; using it starts the premium period, the other starts when it ends, and a purchase the server does not hold is refused. */
    @Test
    public void pinNumberTakesServerCodes() throws Exception {
        server.addProvisionCode("PC7101", "Free month", "30", "D", 2, System.currentTimeMillis() + 86400000L);
        server.addAgentCode("AA7102", "Agent month", "30", "D");
        server.setAccount(seq, "certified", "true"); // no certification reminder over the screen's own alerts
        Activity main = moreTab();
        Activity profile = host.open(main, R.id.go_profile, MyProfileActivity.class);
        Activity pin = host.open(profile, R.id.my_profile_pin_btn, PinNumberActivity.class);
        text(pin, R.id.pin_number, "PC7101");
        shadowOf(pin).clickMenuItem(R.id.confirm);
        assertEquals(pin.getString(R.string.msg_free_provision_success), alert(5000));
        shadowOf(pin).clickMenuItem(R.id.confirm);
        assertEquals(pin.getString(R.string.msg_free_provision_existaccount), alert(5000));
        text(pin, R.id.pin_number, "AA7102");
        shadowOf(pin).clickMenuItem(R.id.confirm);
        assertEquals(pin.getString(R.string.msg_agent_code_registed), dialogText(5000));
        assertEquals("AA7102", WSUtil.getStatus(WSStatusTypeEnum.agentCode));
        assertEquals("AA7102", server.account(seq, "agentCode"));
        assertEquals(2, server.account(seq, "coupons").split("saleNo").length - 1);

        pin.finish();
        profile.finish();
        Activity use = host.open(host.open(main, R.id.go_PremiumModeDetailPage, BillingManageActivity.class), R.id.go_BillingUse, BillingUseActivity.class);
        RecyclerView list = use.findViewById(R.id.purchase_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            View agent = h.itemView.findViewById(R.id.agent_box);
            rows.append(((TextView) h.itemView.findViewById(R.id.product_name)).getText()).append(agent.getVisibility() == View.VISIBLE
                    ? " (" + ((TextView) h.itemView.findViewById(R.id.agent_code)).getText() + ")" : "").append(';');
        }
        assertEquals("Free month;Agent month (" + use.getString(R.string.label_agent_code) + " : AA7102);", rows.toString());

        BillingModel store = new BillingModel(); // a store purchase on the phone that the server never verified
        store.setSALENO("9001");
        store.setORDERID("GPA.9001");
        store.setPRODUCTNAME("Store month");
        store.setPURCHASETIME(String.valueOf(System.currentTimeMillis()));
        store.setPTYPE("G");
        store.setACTIVATIONDIV("N");
        store.setSUBSCRIPTDIV("N");
        BillingModel.insert(store);
        int[] answers = {R.string.msg_product_use_ok, R.string.msg_product_use_ok, R.string.msg_purchase_not_in_server}; // the agent's coupon, the free month's, then the store's
        int[] at = {2, 1, 1};
        for (int i = 0; i < answers.length; i++) {
            int answer = answers[i];
            RecyclerView.Adapter<RecyclerView.ViewHolder> now = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            RecyclerView.ViewHolder h = now.createViewHolder(list, now.getItemViewType(at[i]));
            now.bindViewHolder(h, at[i]);
            h.itemView.findViewById(R.id.use_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(use.getString(answer), alert(5000));
        }
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN));
        long end = Long.parseLong(WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime));
        assertTrue(Math.abs(end - System.currentTimeMillis() - 60 * 86400000L) < 7200000L); // the second month after the first: 60 days on, give or take a clock change
        assertTrue(server.account(seq, "uses").contains(String.valueOf(end)));
        assertEquals(0, server.account(seq, "coupons").split("saleNo").length - 1);
    }

    private void pick(Activity a, int id, int row) throws Exception {
        a.findViewById(id).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.vesselListView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.run(100);
    }

    /** On a vessel the box is authenticated first; a second box with the same IMO number is not sent. */
    @Test
    public void setTopBoxAuthRegistersVesselOnce() throws Exception {
        for (int round = 0; round < 2; round++) {
            WSUtil.setStatus(WSStatusTypeEnum.place, "VESSEL");
            host.launch();
            Activity box = host.runUntil(SetTopBoxAuthActivity.class, 5000);
            assertTrue(String.valueOf(box), box instanceof SetTopBoxAuthActivity);
            box.findViewById(R.id.sendBtn).performClick();
            assertEquals(box.getString(R.string.msg_vslinfo_input_all), alert(1000));
            Field ip = SetTopBoxAuthActivity.class.getDeclaredField("setTopBoxAuthIp");
            ip.setAccessible(true);
            host.waitFor(() -> ((teltetix.Ipport) ip.get(box)).isConnected(), 3000);
            box.findViewById(R.id.conectionBtn).performClick();
            host.waitFor(() -> ((TextView) box.findViewById(R.id.conectionTxt)).getText().length() > 0, 5000);
            assertEquals(box.getString(R.string.label_settopbox_conection_success), ((TextView) box.findViewById(R.id.conectionTxt)).getText().toString());
            host.run(500);
            pick(box, R.id.smCompany, 0);
            assertEquals("Harbour Shipping", ((TextView) box.findViewById(R.id.smCompany)).getText().toString());
            pick(box, R.id.vslInmarsetType, 0);
            assertEquals(View.VISIBLE, box.findViewById(R.id.m2mLayout).getVisibility());
            text(box, R.id.vslName, "Sea Star");
            text(box, R.id.imoNo, "imo9001");
            text(box, R.id.gateWayIP, "127.0.0.1");
            text(box, R.id.vslPIK, "pik7");
            box.findViewById(R.id.dupCheckBtn).performClick();
            if (round == 0) {
                assertEquals(box.getString(R.string.msg_settopbox_imoconfirm), alert(5000));
                box.findViewById(R.id.sendBtn).performClick();
                host.runUntil(LoginActivity.class, 5000);
                assertTrue(box.isFinishing());
                assertTrue(server.state("vessels").contains("IMO9001="));
                com.mellevan.withsea.common.WSAppCompatActivity.isSetTopBoxAuth = false;
            } else {
                host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
                assertEquals(box.getString(R.string.msg_settopbox_imo_dup),
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertContent)).getText().toString());
                ShadowDialog.getLatestDialog().dismiss();
                box.findViewById(R.id.sendBtn).performClick();
                assertEquals(box.getString(R.string.msg_dup_check), alert(1000));
                assertFalse(box.isFinishing());
            }
        }
    }

    /** Usage from the More tab: the screen opens on the account's vessel the server holds; last month is picked, and the reload brings its satellite usage. */
    @Test
    public void usageReloadShowsServerUsage() throws Exception {
        java.util.Calendar last = java.util.Calendar.getInstance();
        last.add(java.util.Calendar.MONTH, -1);
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(last.getTime());
        server.addSatelliteUsage(seq, "Sea Star", "PIK7", month + "-01 08:00:00", 1200, 50000);
        server.addSatelliteUsage(seq, "Sea Star", "PIK7", month + "-01 09:30:00", 300, 50000);
        server.addSatelliteUsage(seq, "Sea Star", "PIK7", month + "-02 10:00:00", 500, 50000);
        Activity usage = host.open(moreTab(), R.id.go_usage, UsageActivity.class);
        assertEquals("Sea Star", ((TextView) usage.findViewById(R.id.vesselSelectName)).getText().toString());
        usage.findViewById(R.id.text_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_year)).setValue(last.get(java.util.Calendar.YEAR));
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_month)).setValue(last.get(java.util.Calendar.MONTH));
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(last.get(java.util.Calendar.YEAR) + usage.getString(R.string.label_date_year_txt) + " " + (last.get(java.util.Calendar.MONTH) + 1)
                + usage.getString(R.string.label_date_month_txt), ((TextView) usage.findViewById(R.id.text_date)).getText().toString());
        shadowOf(usage).clickMenuItem(R.id.usage_reload);
        assertEquals(usage.getString(R.string.msg_usage_refresh), alert(5000));
        assertEquals("3", ((TextView) usage.findViewById(R.id.total_count)).getText().toString());
        assertEquals("2000", ((TextView) usage.findViewById(R.id.total_byte_size)).getText().toString());
        assertEquals("50000", ((TextView) usage.findViewById(R.id.all_total_byte_size)).getText().toString());
    }

    /** App info asks the server for the newest version: a newer one shows, with the update button. */
    @Test
    public void appInfoReportsNewerVersion() throws Exception {
        server.setAppVersion("9.0.0");
        Activity info = host.open(host.open(moreTab(), R.id.go_setting, SettingActivity.class), R.id.go_app, AppInfoActivity.class);
        host.waitFor(() -> ((TextView) info.findViewById(R.id.latest_version)).getText().length() > 0, 5000);
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) info.findViewById(R.id.current_version)).getText().toString());
        assertEquals("9.0.0", ((TextView) info.findViewById(R.id.latest_version)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.update_btn).getVisibility());
    }

    @Test
    public void selfDiagnosisShowsServerAnswers() throws Exception {
        Activity diag = host.open(moreTab(), R.id.go_SelfDiagnosis, SelfDiagnosisActivity.class);
        diag.findViewById(R.id.check3Btn).performClick();
        host.waitFor(() -> ((TextView) diag.findViewById(R.id.result3TextView)).getText().length() > 0, 5000);
        assertTrue(((TextView) diag.findViewById(R.id.result3TextView)).getText().toString().startsWith("TotalSize: "));
        diag.findViewById(R.id.check1Btn).performClick();
        host.waitFor(() -> ((TextView) diag.findViewById(R.id.result1TextView)).getText().length() > 0, 5000);
        assertEquals(diag.getString(R.string.msg_dialog_selfdiagnosis_result1_success), ((TextView) diag.findViewById(R.id.result1TextView)).getText().toString());
    }

    /** After socket authentication the server asks for files: one the app holds is sent, a lost one reported. */
    @Test
    public void fileSyncSendsHeldFileAndReportsMissing() throws Exception {
        File f = new File(host.app.getFilesDir(), "talk5.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("talk-five".getBytes());
        }
        WithTalkFileModel m = new WithTalkFileModel();
        m.setROOMSEQ("r1");
        m.setMSGSEQ("5");
        m.setFILEKIND("WFIM");
        m.setFILENAME("talk5.jpg");
        m.setFILEPATH(f.getPath());
        WithTalkFileModel.insertDatabase(m);
        server.askFileSync(seq, "WithTalk", "r1|5");
        server.askFileSync(seq, "WithTalk", "r1|6");
        host.login("mate1", "sea-pass1");
        host.waitFor(() -> server.account(seq, "fileSyncLog").split(",").length == 2, 8000);
        String log = server.account(seq, "fileSyncLog");
        assertTrue(log, log.contains("fileSyncAbnormal WithTalk r1|6"));
        String key = log.replaceAll(".*fileSyncComplete WithTalk r1\\|5 (\\w+).*", "$1");
        assertTrue(log, key.startsWith(seq));
        assertTrue(server.state("files").contains(key + "="));
        assertEquals("[]", server.account(seq, "fileSyncs"));
    }

    @Test
    public void counselorOpensFromMainScreen() throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        ((androidx.appcompat.app.AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.goto_counselor).performClick();
        Activity c = host.runUntil(CounselorActivity.class, 5000);
        assertTrue(String.valueOf(c), c instanceof CounselorActivity);
    }
}
