/*
 * Stores one unread notice directly in the local board table and opens the notice list screen. It
 * then checks the first row: the row must show the title with its new mark and keep the body
 * hidden, and a tap on its body area must expand the text and record the notice as read.
 */
package com.mellevan.withsea.more.board;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.model.board.BoardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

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
        // Saved before the list screen starts, so the screen finds the notice when it is created.
        BoardModel.inputBoard(bm);

        Activity a = host.start(new Intent(host.app, BoardListActivity.class).putExtra("boardType", "notice"));
        ListView list = a.findViewById(R.id.board_list);
        View row = list.getChildAt(0);
        assertEquals("Port closed", ((TextView) row.findViewById(R.id.list_item)).getText().toString());
        // ISVIEW "N" shows up on the row as a visible new icon, with the content area still
        // collapsed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());
        // A click on list_body expands the row. It also writes ISVIEW "Y" back to the stored
        // record, which is read back here by BOARDSEQ.
        row.findViewById(R.id.list_body).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_layout).getVisibility());
        assertEquals("The port is closed on Monday.", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("Y", BoardModel.getModelBySeq("5").getISVIEW());
    }
}
