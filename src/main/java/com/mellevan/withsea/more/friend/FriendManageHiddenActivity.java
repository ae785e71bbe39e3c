/*
 * Lists friends of one status with a live name filter. onCreate reads status(), titleText() and
 * emptyText(), which subclasses override to reuse the screen for another status. It builds the
 * list once and attaches a TextWatcher that filters the adapter as the search text changes.
 */
package com.mellevan.withsea.more.friend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * List of hidden friends (friend status "2") with a name filter. A row's button opens the
 * status menu; the adapter reloads the list when it closes.
 */
public class FriendManageHiddenActivity extends WSAppCompatActivity {

    private ListView fList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_friend_manage_status_list_activity);
            // titleText() is an overridable hook, so a subclass's title is used here.
            setBackTitle(getString(titleText()));
            fList = (ListView) findViewById(R.id.f_list);
            setList();
            setSearch();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /** The friend status this list shows. */
    protected String status() {
        return "2";
    }

    protected int titleText() {
        return R.string.title_activity_friend_hidden;
    }

    protected int emptyText() {
        return R.string.msg_no_friend_hidden;
    }

    private void setList() throws WSException {
        try {
            // status() is passed both to the query and to the adapter.
            ArrayList<FriendModel> items = (ArrayList<FriendModel>) FriendModel.getFriendList(status());
            View emptyMessage = findViewById(R.id.empty_message);
            TextView ftext = (TextView) findViewById(R.id.f_text);
            MoreFriendListArrayAdapter adapter = new MoreFriendListArrayAdapter(this, items, status(), mConnection, emptyMessage, ftext);

            // The item click listener is attached only when the list starts non-empty. An empty
            // list shows the emptyText() message instead.
            if (adapter.getCount() > 0) {
                emptyMessage.setVisibility(View.GONE);
                fList.setOnItemClickListener(new MoreFriendItemClickListener(this, mConnection, adapter));
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                ftext.setText(emptyText());
            }
            fList.setAdapter(adapter);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setSearch() {
        ((EditText) findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Scrolls back to the top so filtered results are not left below the current
                    // position, then filters the adapter with the typed text.
                    fList.smoothScrollToPosition(0);
                    ((MoreFriendListArrayAdapter) fList.getAdapter()).getFilter().filter(editable);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });
    }
}
