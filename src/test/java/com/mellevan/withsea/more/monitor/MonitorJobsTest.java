package com.mellevan.withsea.more.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.more.AddressManageActivity;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Developer tools of the More tab (job 11). */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {

    private AppHost host;

    /** A logged-in member. */
    @Before
    public void loggedIn() throws Exception {
        host = new AppHost();
        MemberModel m = new MemberModel();
        m.setACCOUNTSEQ("7");
        m.setID("sailor");
        m.setLANGUAGE("EN");
        m.setLOGINTYPE(MemberModel.LoginType.WITHSEA);
        MemberModel.inputMember(m);
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "7");
    }

    /** The main screen on its More tab. */
    private Activity moreTab() throws Exception {
        Activity main = host.start(new Intent(host.app, MainActivity.class));
        host.run(300);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(300);
        return main;
    }

    @Test
    public void devMenuRefusesWrongPassword() throws Exception {
        Activity main = moreTab();
        View dev = main.findViewById(R.id.dev_layout);
        assertEquals(View.GONE, dev.getVisibility());
        for (int i = 0; i < 6; i++) main.findViewById(R.id.dev_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dev.getVisibility());
    }

    /** The developer row, hidden until its password is given, has the server address button; the address typed on its screen (a stand-in's) is the one the app connects to. */
    @Test
    public void devRowAddressScreenConnectsToTypedAddress() throws Exception {
        StandInServer typed = new StandInServer(17110, 17111, 17112, 17113);
        typed.start();
        try {
            Activity main = moreTab();
            View dev = main.findViewById(R.id.dev_layout);
            assertEquals(dev, main.findViewById(R.id.button2).getParent());
            assertEquals(View.GONE, dev.getVisibility());
            dev.setVisibility(View.VISIBLE); // as the right password does (the code holds only its hash)
            Activity address = host.open(main, R.id.button2, AddressManageActivity.class);
            address.findViewById(R.id.radio2).performClick();
            ((EditText) address.findViewById(R.id.inputIp)).setText("127.0.0.1");
            ((EditText) address.findViewById(R.id.inputPort)).setText("17110");
            address.findViewById(R.id.confirm_btn).performClick();
            host.waitFor(() -> WSServerConnector.getInstance().isConnected(), 10000);
            assertTrue(WSServerConnector.getInstance().isConnected());
            assertEquals("17110", WSUtil.getStatus(WSStatusTypeEnum.c_port));
        } finally {
            typed.stop();
        }
    }

    @Test
    public void monitorBrowsesTable() throws Exception {
        Activity mon = host.start(new Intent(host.app, MonitorActivity.class));
        ((EditText) mon.findViewById(R.id.table)).setText("MMSC_ACCOUNT");
        ((EditText) mon.findViewById(R.id.column)).setText("ID");
        mon.findViewById(R.id.monitor).performClick();
        ListView list = mon.findViewById(R.id.db_content_list);
        assertEquals(1, list.getCount());
        TextView cell = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals("ID : sailor", cell.getText().toString());
    }

    @Test
    public void statusSettingStoresValue() throws Exception {
        Activity set = host.start(new Intent(host.app, StatusSettingActivity.class));
        Spinner spinner = set.findViewById(R.id.status_spinner);
        spinner.setSelection(WSStatusTypeEnum.place.ordinal());
        ShadowLooper.idleMainLooper();
        ((EditText) set.findViewById(R.id.setting_value)).setText("VESSEL");
        set.findViewById(R.id.confirm_btn).performClick();
        assertEquals("VESSEL", WSUtil.getStatus(WSStatusTypeEnum.place));
    }
}
