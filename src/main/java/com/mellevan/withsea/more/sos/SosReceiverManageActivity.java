/*
 * Manages the SOS receiver list: the main screen lists current receivers with a delete button
 * each, and a sliding side menu hosts SosReceiverManageMenuFragment for choosing friends. Opening
 * the menu makes the fragment rebuild and sort its list. Closing it clears the name field, hides
 * the keyboard, reloads the receivers from FriendModel and clears the fragment's check boxes.
 * Deleting a row removes the receiver through SOSReceiverModel, updates the list and the empty
 * message, and hands an SosReceiverWorker to mConnection.
 */
package com.mellevan.withsea.more.sos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.JeremySlidingActivity;
import com.mellevan.withsea.common.slidingmenu.MenuClosedListener;
import com.mellevan.withsea.common.slidingmenu.MenuOpenedListener;
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.sos.SOSReceiverModel;
import com.mellevan.withsea.more.sos.serviceworker.SosReceiverWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

public class SosReceiverManageActivity extends JeremySlidingActivity {
    ListView sosReceiverList;
    SlidingMenuAdapter sma;
    /**
     * Side-menu fragment; the open and close listeners call it, and it is assigned further down in
     * setSlidingLayout before either listener can run.
     */
    private SosReceiverManageMenuFragment gFrag;
    SosReceiverManageListAdapter adapter;
    
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_sos_sos_receiver_manage_activity);
            setBackTitle(getString(R.string.title_sos_receiver_management));
            
            // The adapter and list view must exist before setReceiverList, which fills the adapter
            // and toggles the list's visibility.
            adapter = new SosReceiverManageListAdapter(getApplicationContext());
            sosReceiverList = (ListView) findViewById(R.id.sos_receiver_list);
            sosReceiverList.setAdapter(adapter);
            
            setSlidingLayout(savedInstanceState);
            setReceiverList();
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @SuppressLint("InlinedApi")
    private void setSlidingLayout(Bundle savedInstanceState){
        setBehindContentView(R.layout.menu_frame);
        
        sma = getMenuAdapter();
        sma.init(null);
        
        sma.setOnOpenedListener(new MenuOpenedListener(){
        	@Override
        	public void onOpened(){
        		try{
        			// The fragment's list is rebuilt and sorted every time the menu opens, so it
        			// reflects receivers deleted on the main screen.
        			gFrag.setList();
        			gFrag.listSorting();
        		} catch(Exception e){
        		    WSUtil.saveExceptionInfo(new WSException(e));
        		}
        	}
        });
        
        sma.setOnClosedListener(new MenuClosedListener(){
        	@Override
        	public void onClosed(){
        		try{
        			// Resets the search field and keyboard, then reloads receivers so friends
        			// picked in the menu appear, and finally clears the menu's checks for the next
        			// opening.
        			EditText friendName = (EditText) findViewById(R.id.friend_name);
        			friendName.setText("");
        			InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(friendName.getWindowToken(), 0);
        			setReceiverList();
        			gFrag.clearCheckBox();
        		} catch(Exception e){
        		    WSUtil.saveExceptionInfo(new WSException(e));
        		}
        	}
        });
        
        // After recreation the fragment manager has already restored the menu fragment, so that
        // instance is reused instead of a new one; either way it gets the current adapter and
        // activity.
        if (savedInstanceState == null) {
            gFrag = new SosReceiverManageMenuFragment();
        } else { 
            gFrag = (SosReceiverManageMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        
        gFrag.setSlidingMenuAdapter(sma, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, gFrag).commit();
    }
    
    public void setReceiverList() {
        try {
            // Replaces the adapter contents with the stored receivers; exactly one of the list and
            // the empty message is visible afterwards.
            List<FriendModel> list = FriendModel.getSosReceiverFriendList();
            
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            
            if(list.size() > 0) {
                sosReceiverList.setVisibility(View.VISIBLE);
                findViewById(R.id.empty_message).setVisibility(View.GONE);
            }
            else {
                sosReceiverList.setVisibility(View.GONE);
                findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sos_receiver_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items without a title go to the default handling; any titled item opens the side menu,
        // and the method returns false in both cases.
        if(item.getTitle() == null) {
            super.onOptionsItemSelected(item);
            return false;
        }
        
        sma.open();
        return false;
    }
    
    public class SosReceiverManageListAdapter extends ArrayAdapter<FriendModel> {
        public SosReceiverManageListAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_sos_sos_receiver_manage_list_row, parent, false);
                
                final FriendModel item = getItem(position);
        
                // Only the nickname is shown, with no fallback to the name.
                String name = item.getNICKNAME();
                
                TextView deleteIcon = (TextView)convertView.findViewById(R.id.deleteBtn);
                
                TextView userName = (TextView)convertView.findViewById(R.id.userName);
                userName.setText(name);
                
                ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic); // USER PROFILE PIC
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(FriendModel.getProfilePic(item.getFRIENDSEQ()));
                // A new listener is attached on every bind, capturing this row's friend, so a
                // recycled view never deletes the friend it showed before. On click the receiver
                // is deleted from storage first, then removed from the adapter; when none are left
                // the empty message replaces the list, and finally an SosReceiverWorker is passed
                // to mConnection.
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SOSReceiverModel.delete(item.getFRIENDSEQ());
                            remove(item);
                            if(getCount() == 0) {
                                sosReceiverList.setVisibility(View.GONE);
                                findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
                            }
                            notifyDataSetChanged();
                            
                            SosReceiverWorker worker = new SosReceiverWorker();
                            mConnection.work(worker);
                        } catch(Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return convertView;
        }
    }
}
