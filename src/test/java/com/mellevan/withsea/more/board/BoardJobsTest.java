package com.mellevan.withsea.more.board;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.model.board.BoardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    /** Logged in as mate1, on the main screen's More tab, a second on. */
    private static Activity moreTab(AppHost host) throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(1000);
        return main;
    }

    /** A stored notice is listed as new; tapping it opens its text and marks it read. */
    @Test
    public void noticeListOpensAndMarksRead() throws Exception {
        AppHost host = new AppHost();
        BoardModel bm = new BoardModel();
        bm.setBOARDSEQ("5");
        bm.setBOARDTYPE("notice");
        bm.setTITLE("Port closed");
        bm.setCONTENTS("The port is closed on Monday.");
        bm.setWRITEDATE("2024-03-01 09:00:00");
        bm.setISVIEW("N");
        bm.setFILECOUNT("0");
        BoardModel.inputBoard(bm);

        Activity a = host.start(new Intent(host.app, BoardListActivity.class).putExtra("boardType", "notice"));
        ListView list = a.findViewById(R.id.board_list);
        View row = list.getChildAt(0);
        assertEquals("Port closed", ((TextView) row.findViewById(R.id.list_item)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_icon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_content).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());
        row.findViewById(R.id.list_body).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_layout).getVisibility());
        assertEquals("The port is closed on Monday.", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("Y", BoardModel.getModelBySeq("5").getISVIEW());
    }

    /** From login, with no notice on the server: the notices screen shows its empty text. */
    @Test
    public void emptyNoticeBoardShowsEmptyText() throws Exception {
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null);
        StandInServer server = AppHost.startServer();
        try {
            server.addAccount("mate1", "sea-pass1", "Choi");
            AppHost host = new AppHost();
            Activity main = moreTab(host);
            Activity a = host.open(main, R.id.go_notice, BoardListActivity.class);
            host.run(1000);
            assertEquals(0, ((ListView) a.findViewById(R.id.board_list)).getCount());
            assertEquals(View.VISIBLE, a.findViewById(R.id.no_content).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** From login: the notices list pages in the server's older notices as it scrolls, with no empty text past the last; the oldest opens with its text. */
    @Test
    public void serverNoticesPageAndOpen() throws Exception {
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null);
        StandInServer server = AppHost.startServer();
        try {
            server.addAccount("mate1", "sea-pass1", "Choi");
            String oldest = server.addBoard("notice", "Port closed", "The port is closed on Monday.");
            for (int i = 0; i < 10; i++) server.addBoard("notice", "Weather " + i, "Calm sea.");
            AppHost host = new AppHost();
            Activity main = moreTab(host);
            main.findViewById(R.id.go_notice).performClick();
            Activity a = host.runUntil(BoardListActivity.class, 5000);
            assertTrue(String.valueOf(a), a instanceof BoardListActivity);
            ListView list = a.findViewById(R.id.board_list);
            list.setSelection(9);
            for (long end = System.currentTimeMillis() + 5000; list.getCount() < 11 && System.currentTimeMillis() < end; ) host.run(100);
            assertEquals(11, list.getCount());
            list.setSelection(10); // past the last page: the server's empty page leaves the full list without the empty text
            host.run(1000);
            assertEquals(View.GONE, a.findViewById(R.id.no_content).getVisibility());
            View row = list.getAdapter().getView(10, null, list);
            assertEquals("Port closed", ((TextView) row.findViewById(R.id.list_item)).getText().toString());
            row.findViewById(R.id.list_body).performClick();
            for (long end = System.currentTimeMillis() + 5000; BoardModel.getModelBySeq(oldest).getCONTENTS().isEmpty() && System.currentTimeMillis() < end; ) host.run(100);
            row = list.getAdapter().getView(10, null, list);
            assertEquals("The port is closed on Monday.", ((TextView) row.findViewById(R.id.content)).getText().toString());
            assertEquals(11, list.getCount());
        } finally {
            server.stop();
        }
    }
}
