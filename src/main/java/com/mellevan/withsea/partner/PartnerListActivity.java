/*
 * Shows the partners the user follows as a tappable, searchable list, or sends the user to the
 * partner search screen when none are followed. onCreate builds the layout, then setMember binds
 * the views, setList loads the followed partners into a PartnerListArrayAdapter, and setEvent
 * wires up clicks and the search box. Both setList and setEvent depend on the views that setMember
 * found. The adapter set on partnerList is the shared state: the row-click handler, the text
 * filter and onResume each read it back from the ListView rather than keeping their own reference.
 */
package com.mellevan.withsea.partner;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

@PremiumChangeCant
public class PartnerListActivity extends WSAppCompatActivity {
    private ListView partnerList;
    private EditText searchEdit;
    private View headerv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getSupportActionBar().setElevation(0);

            // Uses the same argument pair as the list query in setList. With a count of zero the
            // search screen opens and this activity is finished, but finish() does not leave
            // onCreate, so the layout and list setup below still run.
            int followCount = FriendModel.getFriendCount("1", "Y");
            if (followCount == 0) {
                Intent itnt = new Intent(this, PartnerSearchV2Activity.class);
                startActivity(itnt);
                finish();
            }

            setContentView(R.layout.partner_partner_list_activity);

            setBackTitle(getString(R.string.title_activity_partner_list));

            setMember();
            setList();
            setEvent();

            // When the stored place status is "MPS" the row that opens partner search is hidden.
            // Its click listener, set in setEvent, stays attached.
            if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")) {
                findViewById(R.id.partner_add_row).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Checks emptiness again each time the screen returns, using the adapter set in
            // setList. If onCreate failed before setAdapter, getAdapter gives null and the
            // resulting exception is only logged.
            PartnerListArrayAdapter adapter = (PartnerListArrayAdapter) partnerList.getAdapter();
            View emptyMessage = findViewById(R.id.empty_message);
            if (adapter.getCount() == 0) {
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                emptyMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    private void setMember() throws WSException {
        try {
            partnerList = (ListView) findViewById(R.id.partner_list);
            searchEdit = (EditText) findViewById(R.id.search_edit);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setList() throws WSException {
        try {
            // The adapter starts from an empty list. The same loaded list then goes both to
            // addAll, which fills the shown rows, and to setOriginalItems on the filterable base
            // adapter.
            PartnerListArrayAdapter adapter = new PartnerListArrayAdapter(this, new ArrayList<FriendModel>(), R.layout.partner_partner_list_row);
            ArrayList<FriendModel> items = (ArrayList<FriendModel>) FriendModel.getFriendList("1", "Y");
            adapter.addAll(items);
            adapter.setOriginalItems(items);
            adapter.notifyDataSetChanged();
            View emptyMessage = findViewById(R.id.empty_message);

            // Emptiness is shown by toggling empty_message by hand, because the adapter's isEmpty
            // always reports false.
            if (adapter.getCount() == 0) {
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                emptyMessage.setVisibility(View.GONE);
            }

            partnerList.setAdapter(adapter);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setEvent() {
        partnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // No header views are added to this list, so position indexes the adapter
                    // items directly. The profile screen gets the friend sequence and a partner
                    // flag.
                    PartnerListArrayAdapter adapter = (PartnerListArrayAdapter) partnerList.getAdapter();
                    FriendModel fm = adapter.getItem(position);
                    Intent intent = new Intent(PartnerListActivity.this, FriendProfileActivity.class);
                    intent.putExtra("fseq", fm.getFRIENDSEQ());
                    intent.putExtra("partner", "Y");
                    startActivity(intent);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Scrolls back to the top before filtering so the narrowed results start in
                    // view. The filter runs on the full current text after every edit.
                    partnerList.smoothScrollToPosition(0);

                    PartnerListArrayAdapter adapter = (PartnerListArrayAdapter) partnerList.getAdapter();
                    adapter.getFilter().filter(s);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });

        findViewById(R.id.partner_add_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itnt = new Intent(PartnerListActivity.this, PartnerSearchV2Activity.class);
                startActivity(itnt);
            }
        });


    }
}
