/*
 * Shows a paged list of board post sequence keys for the board type named in the launching intent,
 * taking the title from the "notice" or "faq" strings. onCreate sets the title, registers the
 * refresh receiver and then fills the adapter with page 1 from the local BoardModel store.
 * Scrolling to the last row advances pageNum and loads that page from the store. When the page is
 * empty, it sets finish and asks the service for that page through a BoardWorker. The
 * BOARD_REFRESH_INTENT broadcast then appends the page's unseen rows and clears finish. pageNum,
 * finish and adapter are shared by the scroll callback and the receiver.
 */
package com.mellevan.withsea.more.board;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.more.serviceworker.BoardWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

public class BoardListActivity extends WSAppCompatActivity implements AbsListView.OnScrollListener {

    private String boardType = "";
    private ListView boardList;
    private ArrayAdapter<String> adapter;
    /**
     * True once a page came back empty and was requested from the service; it blocks further page
     * advances until the refresh broadcast clears it.
     */
    private boolean finish = false;
    /**
     * Number of the last page loaded from the store, starting at 1.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_board_list_activity);
            // If the extra is absent this is null, the equals calls in setData throw, and the
            // catch below logs it before the receiver or list are set up.
            boardType = getIntent().getStringExtra("boardType");
            setData();
            registReceiver();
            setList();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setData() throws WSException {
        try {
            // Any other type leaves the activity title unchanged.
            if (boardType.equals("notice")) {
                setTitle(getString(R.string.title_activity_notice_list));
                setBackTitle(getString(R.string.title_activity_notice_list));
            } else if (boardType.equals("faq")) {
                setTitle(getString(R.string.title_activity_faq_list));
                setBackTitle(getString(R.string.title_activity_faq_list));
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void registReceiver() throws WSException {
        try {
            registWSReceiver(BoardRefreshReceiver, new IntentFilter("com.mellevan.BOARD_REFRESH_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void requestBoard(int pageNum) throws WSException {
        try {
            // The page number goes out as a string, with "list" as the request kind and no post
            // sequence.
            BoardWorker worker = new BoardWorker(this, boardType, "list", pageNum + "", "");
            mConnection.work(worker);
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("boardType", boardType);
            data.inputData("dataType", "list");
            data.inputData("pageNum", pageNum + "");
            throw new WSException(e).setExceptionData(data);
        }
    }

    private void setList() throws WSException {
        try {
            boardList = findViewById(R.id.board_list);
            boardList.setOnScrollListener(this);
            adapter = new BoardListAdapter(this, mConnection);
            boardList.setAdapter(adapter);
            // Only the first page is read here; an empty page shows the no_content view instead.
            List<String> list = BoardModel.getSeqList(boardType, pageNum);
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            findViewById(R.id.no_content).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (adapter != null) {
                // Redraws rows so read-state changes (the new marker) show after returning to this
                // screen.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Appends the rows of the current page not listed yet after the service has stored new rows
     * (or updated a read one), and shows the empty notice when nothing is listed.
     */
    private BroadcastReceiver BoardRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                List<String> list = BoardModel.getSeqList(boardType, pageNum);
                if (list.size() > 0) {
                    // getPosition skips keys already shown, so repeated broadcasts for the same
                    // page add no duplicate rows.
                    for (String seq : list) if (adapter.getPosition(seq) < 0) adapter.add(seq);
                    // Reopens paging so the next scroll to the end tries the following page.
                    finish = false;
                    findViewById(R.id.no_content).setVisibility(View.GONE);
                } else if (adapter.isEmpty()) {
                    findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows hidden below the first visible one, e.g. 30 rows with 8 visible gives 22.
        int count = totalItemCount - visibleItemCount;
        // Fires once the last row is on screen (first visible 22 or more in that case); the zero
        // check keeps an empty list (0 >= 0) from triggering.
        if (firstVisibleItem >= count && totalItemCount != 0) {
            try {
                if (!finish) {
                    // Stays advanced even when the page is empty, so the refresh receiver later
                    // reads this same page number.
                    pageNum++;

                    List<String> list = BoardModel.getSeqList(boardType, pageNum);
                    if (list.size() > 0) {
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        finish = true;
                        requestBoard(pageNum);
                    }
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
