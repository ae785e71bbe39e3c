package com.mellevan.withsea.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.more.usage.PointActivity;
import com.mellevan.withsea.more.usage.PointDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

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

    private void waitFor(Callable<Boolean> c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !c.call()) host.run(100);
    }

    private Activity open(Activity from, int id, Class<? extends Activity> cls) throws Exception {
        from.findViewById(id).performClick();
        Activity a = host.runUntil(cls, 5000);
        assertTrue(String.valueOf(a), cls.isInstance(a));
        return a;
    }

    /** Logged in, on the More tab of the main screen, a second on (its services strip asks then). */
    private Activity moreTab() throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.run(300);
        return main;
    }

    /** The strip lists the server's services; taking SOS tells the server and shows its receivers row. */
    @Test
    public void servicesStripTakesService() throws Exception {
        Activity main = moreTab();
        View more = (View) main.findViewById(R.id.go_profile).getParent();
        ViewGroup strip = (ViewGroup) ((ViewGroup) more.findViewById(R.id.sliding_tabs)).getChildAt(0);
        waitFor(() -> strip.getChildCount() == 1, 5000);
        TextView sos = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        assertEquals("SOS", sos.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.go_SosReceiver).getVisibility());
        strip.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> strip.getChildCount() == 0, 5000);
        assertEquals("{001=Y}", server.account(seq, "useServices"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_SosReceiver).getVisibility());
    }

    /** The points screen shows the points the server holds and opens their detail ashore. */
    @Test
    public void pointsShowServerPointsAndDetail() throws Exception {
        server.setAccount(seq, "point", "3275");
        Activity points = open(moreTab(), R.id.go_stat, PointActivity.class);
        TextView text = points.findViewById(R.id.point_text);
        waitFor(() -> text.getText().toString().equals("3275 P"), 5000);
        assertEquals("3275 P", text.getText().toString());
        open(points, R.id.detail_btn, PointDetailActivity.class);
    }
}
