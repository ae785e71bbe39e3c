/*
 * Shows the services the user currently uses in a list, read from stored data through
 * ServiceModel.getServiceList with the CLIENTUSE_Y filter and shown through
 * MyServiceListArrayAdapter. onCreate sets the layout and title, looks up the ListView in
 * setMember, fills it in setList, and then registers a receiver. setMember must run before
 * setList, because setList uses serviceList. Each broadcast carrying the friend-status action runs
 * setList again, which rebuilds the whole adapter from stored data. Setup failures are wrapped in
 * WSException and recorded instead of ending the activity.
 */
package com.mellevan.withsea.more.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class MyServiceActivity extends WSAppCompatActivity {

    /************************************************************************
     * private field
     ***********************************************************************/
    private ListView serviceList;

    /************************************************************************
     * Activity Lifecycle
     ***********************************************************************/
// @formatter:off
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any step that throws stops the steps after it, so a failure in setList means the
        // receiver is never registered.
        try {
            // Activity연결과 맴버변수 세팅
            setContentView(R.layout.more_service_myservice_activity);

            // set back button and title
            this.setBackTitle(getString(R.string.label_service_management));

            // member 세팅
            setMember();

            // set List
            setList();

            // regist reciver
            registInnerReceiver();

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * 서비스 리스트 뷰 세팅<p>
     * @throws WSException
     */
    private void setMember() throws WSException {
        try {
            // If the id is missing from the layout this is null, and setList then fails when it
            // attaches the adapter.
            serviceList = (ListView) this.findViewById(R.id.service_list);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 사용중인 서비스 정보 getdb. ListView 세팅<p>
     * ArrayAdapting
     * @throws WSException
     */
    private void setList() throws WSException {

        // Each call builds a new adapter from stored data, so a call from the receiver replaces
        // every row rather than patching the list.
        try {
            // empty message
            View emptyMessage = findViewById(R.id.empty_message);

            // call list from db
            ArrayList<ServiceModel> row = (ArrayList<ServiceModel>) ServiceModel.getServiceList(ServiceModel.ListType.CLIENTUSE_Y);
            // The adapter keeps the empty-message view so it can show it itself when a delete
            // leaves no rows.
            MyServiceListArrayAdapter adapter = new MyServiceListArrayAdapter(this, row, emptyMessage);

            // view something when list count 0
            if (adapter.getCount() > 0) {
                // Both branches attach the adapter and differ only in the message: 0 rows shows
                // the message, 3 rows hides it.
                emptyMessage.setVisibility(View.GONE);
                serviceList.setAdapter(adapter);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                serviceList.setAdapter(adapter);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Action Menu hide<p>
     * @param menu
     * @return  true always
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything, and every other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
// @formatter:on

    /************************************************************************
     * Receiver
     ***********************************************************************/
    /* 친구 상태 변화 리시버  */
    private BroadcastReceiver FriendStatusChangeReceiver = new BroadcastReceiver() {

        // Rebuilds the list from stored data on each matching broadcast, and records errors
        // instead of throwing them.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // set List
                setList();

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * regist Inner Receiver<p>
     * @throws WSException
     */
    private void registInnerReceiver() throws WSException {
        // The filter only matches intents whose action is exactly this string.
        try {
            // registering activity inner Receiver
            registWSReceiver(FriendStatusChangeReceiver, new IntentFilter("com.mellevan.FriendStatus_CHANGE_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
