package com.mellevan.withsea.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.freeservice.FreeServiceMainNoticeActivity;
import com.mellevan.withsea.guide.GuideActivity;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.more.billing.BillingManageActivity;
import com.mellevan.withsea.more.billing.BillingUseActivity;
import com.mellevan.withsea.more.freeservice.FreeServiceDetailActivity;
import com.mellevan.withsea.more.services.MyServiceActivity;
import com.mellevan.withsea.more.usage.UsageMonitorActivity;
import com.mellevan.withsea.more.usage.PointActivity;
import com.mellevan.withsea.more.usage.PointDetailActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's jobs (services, points, usage, coupon code, guide) from login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    private StandInServer server;
    private AppHost host;
    private String seq;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null); // a new install each test
        server = AppHost.startServer();
        seq = server.addAccount("mate1", "sea-pass1", "Choi");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in, on the More tab of the main screen, a second on (its services strip asks then). */
    private Activity moreTab() throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(1300);
        return main;
    }

    /** The strip lists the server's services with the account's use of them; taking SOS tells the server and shows its receivers row; my services lists it and drops it. */
    @Test
    public void servicesStripTakesService() throws Exception {
        Activity main = moreTab();
        View more = (View) main.findViewById(R.id.go_profile).getParent();
        ViewGroup strip = (ViewGroup) ((ViewGroup) more.findViewById(R.id.sliding_tabs)).getChildAt(0);
        host.waitFor(() -> strip.getChildCount() == 1, 5000);
        TextView sos = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        assertEquals("SOS", sos.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.go_SosReceiver).getVisibility());
        assertEquals("N", ServiceModel.getServiceModelByCode(ServiceModel.ServiceCode.SOS).getUSEYN());
        strip.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> strip.getChildCount() == 0, 5000);
        assertEquals("{001=Y}", server.account(seq, "useServices"));
        assertEquals("Y", ServiceModel.getServiceModelByCode(ServiceModel.ServiceCode.SOS).getUSEYN());
        assertEquals("SOS", ServiceModel.getServiceList(ServiceModel.ListType.USE_Y).get(0).getSERVICENAME());
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_SosReceiver).getVisibility());

        Activity mine = host.open(main, R.id.go_myService, MyServiceActivity.class);
        ListView list = mine.findViewById(R.id.service_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("SOS", ((TextView) row.findViewById(R.id.rowName)).getText().toString());
        row.findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> list.getAdapter().getCount() == 0, 5000);
        assertEquals("{001=N}", server.account(seq, "useServices"));
    }

    /** The points screen shows the points the server holds, again when they change, and their detail page ashore shows them too. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void pointsShowServerPointsAndDetail() throws Exception {
        server.setAccount(seq, "point", "3275");
        Activity main = moreTab();
        Activity points = host.open(main, R.id.go_stat, PointActivity.class);
        TextView text = points.findViewById(R.id.point_text);
        host.waitFor(() -> text.getText().toString().equals("3275 P"), 5000);
        assertEquals("3275 P", text.getText().toString());
        points.finish();
        host.run(1000); // a second on, so the server's next point is dated later
        server.setAccount(seq, "point", "3410");
        Activity again = host.open(main, R.id.go_stat, PointActivity.class);
        TextView now = again.findViewById(R.id.point_text);
        host.waitFor(() -> now.getText().toString().equals("3410 P"), 5000);
        assertEquals("3410 P", now.getText().toString());
        Activity detail = host.open(again, R.id.detail_btn, PointDetailActivity.class);
        String page = shadowOf((WebView) detail.findViewById(R.id.point_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Choi") && page.contains("3410 P"));
    }

    /** A web view that loads the page the app posts to, as Android's does; the page is kept as its loaded data. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @Implementation
        protected void postUrl(String url, byte[] postData) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(postData);
            loadDataWithBaseURL(url, new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "text/html", "UTF-8", null);
        }
    }

    /** A free service granted by the server is shown in detail from the More tab. */
    @Test
    public void freeServiceDetailShowsGrantedService() throws Exception {
        server.grantFreeService(seq, "7", "Free month", String.valueOf(System.currentTimeMillis() + 86400000L));
        Activity notice = host.login("mate1", "sea-pass1");
        assertTrue(String.valueOf(notice), notice instanceof FreeServiceMainNoticeActivity);
        Activity main = notice;
        while (main instanceof FreeServiceMainNoticeActivity) { // the main screen may open it from onResume and from the server's notice both
            main.onBackPressed();
            main = host.run(300);
        }
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        Activity detail = host.open(main, R.id.go_freeService, FreeServiceDetailActivity.class);
        String html = shadowOf((WebView) detail.findViewById(R.id.contents)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("About Withsea Premium Mode"));
    }

    /** A coupon the account takes while its app is closed (a free-provision code given on another phone) is in my coupons once the app connects again. */
    @Test
    public void couponTakenWhileAwayIsListedAfterConnect() throws Exception {
        server.addProvisionCode("PC7201", "Free month", "30", "D", 1, System.currentTimeMillis() + 86400000L);
        moreTab();
        // the app closed: its link goes down as a process's end takes it (AppHost.newProcess), and no new one comes until it opens again
        LocalBroadcastManager.getInstance(host.app).sendBroadcastSync(new Intent("com.mellevan.FORCE_DISCONNECT_INTENT"));
        host.waitFor(() -> !server.state("online").contains(seq + "="), 5000);
        assertTrue(!server.state("online").contains(seq + "="));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.app.getString(R.string.config_MESSAGEWEBSERVICEPORT) + "/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("work=freeProvision&accountSeq=" + seq + "&provisionCode=PC7201").getBytes(StandardCharsets.UTF_8));
        assertEquals("SUCCESS", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        host = new AppHost(); // opened again
        host.launch();
        Activity main = host.untilMain(15000, true);
        host.waitFor(() -> BillingModel.getBillingModelByOrderId("PC7201") != null, 5000);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        Activity use = host.open(host.open(main, R.id.go_PremiumModeDetailPage, BillingManageActivity.class), R.id.go_BillingUse, BillingUseActivity.class);
        RecyclerView list = use.findViewById(R.id.purchase_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(2, adapter.getItemCount()); // its header and the coupon
        host.run(100);
        assertEquals(2, list.getChildCount()); // both on the screen, without scrolling
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(h, 1);
        assertEquals("Free month", ((TextView) h.itemView.findViewById(R.id.product_name)).getText().toString());
    }

    /** The usage monitor shows the premium usage and limit the server holds for the account, the amount used as used. */
    @Test
    public void usageMonitorShowsServerUsage() throws Exception {
        server.setAccount(seq, "mpsLimit", String.valueOf(1024L * 1024 * 1024));
        server.setAccount(seq, "mpsUsage", String.valueOf(256L * 1024 * 1024));
        Activity manage = host.open(moreTab(), R.id.go_PremiumModeDetailPage, BillingManageActivity.class);
        Activity monitor = host.open(manage, R.id.go_usageMonitor, UsageMonitorActivity.class);
        TextView limit = monitor.findViewById(R.id.limit_total);
        String want = monitor.getString(R.string.label_mps_limit_total).replace("{#limit}", "1024.00");
        host.waitFor(() -> limit.getText().toString().equals(want), 5000);
        assertEquals(want, limit.getText().toString());
        assertEquals(monitor.getString(R.string.label_mps_usage_total).replace("{#usage}", "256.00"),
                ((TextView) monitor.findViewById(R.id.usage_total)).getText().toString());
        assertEquals(monitor.getString(R.string.label_mps_remain).replace("{#remain}", "75"),
                ((TextView) monitor.findViewById(R.id.remain_txt)).getText().toString());
    }

    /** On a first start the call-center guide opens over the main screen; "later" puts it off for a week. */
    @Test
    public void guideOpensOnFirstStartUntilPutOff() throws Exception {
        host.launch();
        Activity login = host.runUntil(LoginActivity.class, 5000);
        ((WSEditText) login.findViewById(R.id.login_id)).setText("mate1");
        ((WSEditText) login.findViewById(R.id.login_password)).setText("sea-pass1");
        login.findViewById(R.id.login_btn).performClick();
        Activity guide = host.runUntil(GuideActivity.class, 15000);
        assertTrue(String.valueOf(guide), guide instanceof GuideActivity);
        assertEquals("CALLCENTERGUIDE", guide.getIntent().getStringExtra("GuideType"));
        guide.findViewById(R.id.periodBtn).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), WSUtil.getStatus(WSStatusTypeEnum.callcenterguidelast));
        host.start(new android.content.Intent(host.app, MainActivity.class));
        assertTrue(String.valueOf(host.run(500)), host.current() instanceof MainActivity);
    }
}
