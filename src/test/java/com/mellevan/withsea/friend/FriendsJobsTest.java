package com.mellevan.withsea.friend;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends, SOS and location jobs through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, kim, lee;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = AppHost.startServer();
        host = new AppHost();
        me = server.addAccount("sailor", "pw-sailor", "Sailor");
        kim = server.addAccount("kimfish", "pw-kim", "Kim");
        lee = server.addAccount("leeboat", "pw-lee", "Lee");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity login() throws Exception {
        Activity main = host.login("sailor", "pw-sailor");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    /** The names the friends tab lists. */
    private String listed(Activity main) {
        ListView list = main.findViewById(R.id.f_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Cursor) b.append(((Cursor) o).getString(((Cursor) o).getColumnIndex("NICKNAME"))).append(',');
        }
        return b.toString();
    }

    @Test
    public void friendListAndSearch() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        Activity main = login();
        host.run(500);
        assertTrue(listed(main), listed(main).contains("Kim,") && listed(main).contains("Lee,"));
        ((EditText) main.findViewById(R.id.search_edit)).setText("ki");
        host.run(200);
        assertEquals("Kim,", listed(main));
    }
}
