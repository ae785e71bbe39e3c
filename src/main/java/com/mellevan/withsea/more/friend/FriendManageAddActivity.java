/*
 * Runs the add-friend screen. When the stored place is "SHORE", it lists friends with status code
 * "5", filters them by the search box and asks the server for recommendations under a blocking
 * progress dialog. When the recommend-refresh broadcast arrives, the dialog is dismissed and the
 * list is rebuilt. At any other place, only the f_text message is set and no list is built.
 * Status-change and friend-add broadcasts also rebuild the list, and the id-search row opens the
 * add-by-id screen.
 */
package com.mellevan.withsea.more.friend;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.more.serviceworker.RecommendFriendWorker;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

@PremiumChangeCant
public class FriendManageAddActivity extends WSAppCompatActivity implements View.OnClickListener{

    private ListView fList;
    private LinearLayout idFind;
    private EditText searchEditText;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_friend_manage_add_activity);
            setBackTitle(getString(R.string.title_activity_friend_add));
            getSupportActionBar().setElevation(0);
            setMember();
            setEvent();

            // Only a "SHORE" place builds the list, listens for the recommend broadcast and sends
            // the request, in that order, so the receiver is in place before the worker can
            // answer.
            if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                setList();
                registReceiver();
                requestRecommend();
            }else{
                TextView f_text = findViewById(R.id.f_text);
                f_text.setText(getResources().getString(R.string.msg_not_recommend_friend));
            }
            // Registered in both branches, so a status or add broadcast runs setList even at a
            // place where onCreate never built the list.
            registInnerReceiver();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onResume (){
        super.onResume();
    }

    private void requestRecommend() throws WSException {
        try {
            // ringProgressDialog is an indeterminate dialog that stays up until
            // RecommendFriendReceiver dismisses it.
            ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_wait_for_a_minute), getResources().getString(R.string.msg_receive_data), true);
            RecommendFriendWorker worker = new RecommendFriendWorker(this);
            mConnection.work(worker);
        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void setMember() throws WSException {
        try {
            fList = (ListView) findViewById(R.id.f_list);
            idFind = (LinearLayout) findViewById(R.id.id_find);
            searchEditText = (EditText)findViewById(R.id.search_edit);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds a new adapter from status "5" friends on each call, passing the empty-message view
     * and text so the adapter can update them itself.
     */
    private void setList() throws WSException {
        try {
            ArrayList<FriendModel> items = (ArrayList<FriendModel>) FriendModel.getFriendList("5");
            View emptyMessage = findViewById(R.id.empty_message);
            TextView ftext = findViewById(R.id.f_text);
            MoreFriendListArrayAdapter adapter = new MoreFriendListArrayAdapter(this, items, "5", mConnection, emptyMessage, ftext);

            // This no-op listener replaces any listener left from an earlier build, so rows do
            // nothing when tapped unless the count check below installs the real one.
            fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            if (adapter.getCount() > 0) {
                emptyMessage.setVisibility(View.GONE);
                fList.setOnItemClickListener(new MoreFriendItemClickListener(this, mConnection, adapter));
                fList.setVisibility(View.VISIBLE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                ftext.setText(R.string.msg_no_friend_add);
            }

            fList.setAdapter(adapter);
            // The current search text is applied again after each rebuild, so a list reloaded by a
            // broadcast keeps the user's filter.
            if (searchEditText.getText().length() > 0) {
                adapter.getFilter().filter(searchEditText.getText());
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            idFind.setOnClickListener(this);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Scrolls to the top and then filters through the adapter that setList
                        // installed. Off shore there is none, so the exception is logged.
                        fList.smoothScrollToPosition(0);
                        MoreFriendListArrayAdapter adapter = (MoreFriendListArrayAdapter) fList.getAdapter();
                        adapter.getFilter().filter(editable);
                    }
                    catch (Exception e)
                    {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // idFind is the only view that has this listener.
            if(v.equals(idFind)) {
                Intent itnt = new Intent(this, FriendManageAddByIdActivity.class);
                startActivity(itnt);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    private void registReceiver() throws WSException {
        try {
            registWSReceiver(RecommendFriendReceiver, new IntentFilter("com.mellevan.RECOMMEND_FRIEND_REFRESH_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    private void registInnerReceiver() throws WSException {
        try {
            registWSReceiver(FriendStatusChangeReceiver, new IntentFilter("com.mellevan.FriendStatus_CHANGE_INTENT"));
            registWSReceiver(FriendManageAddReceiver, new IntentFilter("com.mellevan.FriendAdd_CHANGE_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Answers the request made in requestRecommend: it closes the progress dialog, then rebuilds
     * the list from the updated model.
     */
    private BroadcastReceiver RecommendFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ringProgressDialog.dismiss();
                setList();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    private BroadcastReceiver ReloadFriendList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Rebuilds the list whenever a friend's status changes, so friends who were added or changed
     * elsewhere drop out or appear.
     */
    private BroadcastReceiver FriendStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                setList();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Rebuilds the list after the friend-add action, using the same steps as a status change.
     */
    private BroadcastReceiver FriendManageAddReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setList();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };


}
