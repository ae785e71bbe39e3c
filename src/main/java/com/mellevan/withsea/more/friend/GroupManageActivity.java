/*
 * Shows the saved groups in a list, with GroupManageMenuFragment in a sliding menu behind it for
 * creating a group or editing a group's name and members. Tapping a group row stores its sequence
 * and name in groupseq and groupname, loads that group into the fragment and opens the menu.
 * Opening the menu from the options menu leaves both fields null, which the fragment treats as a
 * new group. Closing the menu is the reset point: it clears the name field and the keyboard,
 * reloads groups from WithPOPGroupModel, clears the fragment's checks and nulls both fields.
 */
package com.mellevan.withsea.more.friend;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.JeremySlidingActivity;
import com.mellevan.withsea.common.slidingmenu.MenuClosedListener;
import com.mellevan.withsea.common.slidingmenu.MenuOpenedListener;
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPGroupModel;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

public class GroupManageActivity extends JeremySlidingActivity {
	/**
	 * Backs the visible group list and is refilled from WithPOPGroupModel by setGroupList, which
	 * needs it to exist first.
	 */
	GroupManageListAdapter adapter;
	
	ListView groupList;
	
	SlidingMenuAdapter sma;
	
	private GroupManageMenuFragment gFrag;
	
	/**
	 * Sequence and name of the group being edited in the menu; both null means the menu creates a
	 * new group. A row tap sets them and closing the menu clears them.
	 */
	String groupseq = null;
	String groupname = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
	        setContentView(R.layout.more_friend_manage_group_manage_activity);
	        setBackTitle(getString(R.string.title_activity_group_manage));

	        adapter = new GroupManageListAdapter(getApplicationContext());
	        groupList = (ListView)this.findViewById(R.id.group_list);
	        groupList.setAdapter(adapter);
	        
	        // Builds the menu and its fragment before the first load, so gFrag exists by the time
	        // a row tap or a menu listener uses it.
	        setSlidingLayout(savedInstanceState);
			setGroupList();
			
		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
    }

    private void setSlidingLayout(Bundle savedInstanceState) {
    	setBehindContentView(R.layout.menu_frame);
    	
    	sma = getMenuAdapter();
    	sma.init(null);
    	
    	// On open with no group chosen, setList(null, null) only reapplies the fragment's current
    	// check list and keeps create mode, and the friends are then resorted. When a row was
    	// tapped, the row handler has already loaded and sorted.
    	sma.setOnOpenedListener(new MenuOpenedListener() {
			
			@Override
			public void onOpened() {
				try {
					if (groupseq == null && groupname == null) {
						gFrag.setList((groupseq), (groupname));
					    gFrag.listSorting();
					}
				} catch (Exception ee) {
    				WSUtil.saveExceptionInfo(new WSException(ee));
    			}
			}
		});
    	
    	sma.setOnClosedListener(new MenuClosedListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onClosed() {
				
				try {
					// Clears the group name field and hides any keyboard it raised.
					EditText groupName = (EditText)findViewById(R.id.group_name);
					groupName.setText("");
					
					InputMethodManager imm = (InputMethodManager)getApplication()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);

					// Reloads groups so a create, rename, delete or member change shows up. It
					// then resets the fragment and the shared fields so the next open starts as a
					// new group.
					setGroupList();
					gFrag.clearCheckBox();
					
					groupseq = null;
					groupname = null;
					gFrag.setConfirmDisabled();
					gFrag.scrollTop();
				}catch (Exception ee) {
    				WSUtil.saveExceptionInfo(new WSException(ee));
    			}
				
			}
		});
    	
	   // set the Right Menu behind the content
	   if(savedInstanceState == null) {
            gFrag = new GroupManageMenuFragment();
       } else {
            gFrag = (GroupManageMenuFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
       }

       // The fragment uses this adapter to close the menu after saving.
       gFrag.setSlidingMenuAdapter(sma);       

       // replace the menu fragment framelayout (id='@+id/menu_frame') with the menu fragment frame
       getSupportFragmentManager()
               .beginTransaction()
               .replace(R.id.menu_frame, gFrag)
               .commit();

    }
    
    /**
     * Replaces the adapter contents with the current group list; clearing before addAll stops rows
     * from piling up across reloads.
     */
    public void setGroupList() {
		try {
			List<WithPOPGroupModel> list = WithPOPGroupModel.getGroupList();
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {		
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friend_manage_group_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Items with no title go to the default handling, and any titled item opens the menu; both
        // paths return false.
        if (item.getTitle() == null) {
            super.onOptionsItemSelected(item);
            return false;
        }
        
        sma.open();
        return false;
    }

    /**
     * One row per group, showing its name and friend count, a delete icon, and a tappable area
     * that opens the group in the menu.
     */
    public class GroupManageListAdapter extends ArrayAdapter<WithPOPGroupModel> {

		public GroupManageListAdapter(Context context) {
			super(context, 0);
		}
		
		
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Inflates only when no recycled view is offered. The listeners are set again on
				// every call, so a reused row acts on its current item.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_friend_manage_group_manage_row, parent, false);
				}
				
				final WithPOPGroupModel item = getItem(position);    
				
				convertView.setTag(item.getGROUPSEQ());
				
				String name = item.getGROUPNAME();
				String count = item.getFRIENDCOUNT();
				
				TextView txtGroupName = (TextView)convertView.findViewById(R.id.group_name);
				TextView txtFcount = (TextView)convertView.findViewById(R.id.friend_count);
				
				txtGroupName.setText(name);
				// A count of "5" is shown as " (5)" after the name.
				txtFcount.setText(" (" + count + ")");
				txtFcount.setTextColor(getResources().getColor(R.color.color_baton_text));
				
				ImageView deleteIcon = (ImageView)convertView.findViewById(R.id.delete_icon);
				LinearLayout groupLayout = (LinearLayout)convertView.findViewById(R.id.group_layout);
				
				// Asks for confirmation, with the name and count as the dialog title. On yes, the
				// group is deleted in WithPOPGroupModel first, and it is removed from the adapter
				// only if that call did not throw.
				deleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									(Context) GroupManageActivity.this, R.style.AlertDialogStyle);
									
									LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
									View view = li.inflate(R.layout.alert_view, null);
									
									TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
									TextView alert_content = (TextView) view.findViewById(R.id.alertContent);
									alert_title.setText(item.getGROUPNAME() + " (" + item.getFRIENDCOUNT() + ")");
									alert_content.setText(R.string.msg_group_delete);
									
									alert.setView(view);
									
									alert.setPositiveButton(getContext().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												WithPOPGroupModel.delete(item.getGROUPSEQ());
												remove(item);
												notifyDataSetChanged();
											} catch (Exception ee) {
				    							WSUtil.saveExceptionInfo(new WSException(ee));
				    						}
										}						
									});
				
									alert.setNegativeButton(getContext().getResources().getString(R.string.label_no), null);						
		
									AlertDialog alertDialog = alert.show();
									AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);
						} catch (Exception ee) {
	    					WSUtil.saveExceptionInfo(new WSException(ee));
	    				}
					}
				});
				
				// Clears the fragment's checks before loading so the previous group's selection
				// does not carry over. It then loads this group's members, resorts the list and
				// opens the menu.
				groupLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							groupseq = item.getGROUPSEQ();
							groupname = item.getGROUPNAME();
							gFrag.clearCheckBox();
							
							gFrag.setList((groupseq), (groupname));
							gFrag.listSorting();
	
							sma.open();
						} catch (Exception ee) {
		    				WSUtil.saveExceptionInfo(new WSException(ee));
		    			}
					}
				});
			} catch (Exception ee) {
    			WSUtil.saveExceptionInfo(new WSException(ee));
    		}
			// Returned even when binding failed part way, after the error is logged.
			return convertView;
	    }

	}
    
    

}
