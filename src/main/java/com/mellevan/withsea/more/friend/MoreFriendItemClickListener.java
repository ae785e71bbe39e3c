/*
 * Opens FriendProfileActivity for the tapped friend, passing its FRIENDSEQ under the extra "fseq".
 * The position indexes the adapter given to the constructor, so that adapter must be the one
 * backing the list. Any failure is logged and the tap is ignored.
 */
package com.mellevan.withsea.more.friend;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

public class MoreFriendItemClickListener implements AdapterView.OnItemClickListener{
	private WSSConnection mConnection;
	
	private ArrayAdapter<FriendModel> adapter;
	private Context context;
	
	public MoreFriendItemClickListener(Context c, WSSConnection connection, ArrayAdapter<FriendModel> ada) {
		context = c;
		mConnection = connection;
		adapter = ada;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		try {
			FriendModel fm = adapter.getItem(position);
			
			// The profile screen is started from the stored context and receives only the friend
			// sequence.
			Intent intent = new Intent(context, FriendProfileActivity.class);
        	intent.putExtra("fseq", fm.getFRIENDSEQ());
        	context.startActivity(intent);
		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
	}

}
