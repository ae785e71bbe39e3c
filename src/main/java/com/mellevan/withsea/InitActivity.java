/*
 * Shows a wait dialog while friend data is loaded, then moves on to the main screen. onCreate
 * stamps both sync statuses with the current time and joins the contact list with "|". It hands
 * that string to a background thread, which runs the web-service friend refresh and then the
 * old-friend socket sync. Whatever happens there, the thread's finally block broadcasts
 * FRIEND_INIT_INTENT locally. friendInitReceiver is registered before the thread starts, and it
 * answers that broadcast by closing the dialog and opening MainActivity.
 */
package com.mellevan.withsea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendInfoAllRefresh;
import com.mellevan.withsea.friend.serviceworker.OldFriendRequestWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;

public class InitActivity extends WSAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.common_init_activity);
			
			openRingProgressDialog();

			// The receiver is registered before the thread starts, so even a broadcast sent at
			// once by a quickly failing refresh still reaches friendInitReceiver.
			registReceiver();
			
			WSUtil.setStatus(WSStatusTypeEnum.phoneSynchro, WSUtil.getCurrentTimeStr());
			WSUtil.setStatus(WSStatusTypeEnum.synchro, WSUtil.getCurrentTimeStr());

			// For example, contacts a, b and c become "a|b|c", and an empty contact list gives an
			// empty string.
			final String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						FriendInfoAllRefresh friendInfoRefresh = new FriendInfoAllRefresh(mConnection, true);
						friendInfoRefresh.requestWebService(phonesStr);					
						// then the old-friend sync over the socket: each oldFriendResponse stores one friend
						// (contact name, status, profile, location sharing) and asks for the next; the last
						// one sends FRIEND_INIT_INTENT as well
						mConnection.work(new OldFriendRequestWorker(getApplicationContext()));

					} catch (Exception e) {
						// A failure in either step is only logged here; the finally block below
						// still sends the broadcast that releases this screen.
						WSUtil.saveExceptionInfo(new WSException(e));
					} finally {
						// This is sent on success and on failure alike, so leaving the wait dialog
						// does not depend on the sync succeeding.
						Intent intent = new Intent("com.mellevan.FRIEND_INIT_INTENT");
						intent.putExtra("isLast", "Y");
						LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(intent);
					}
				}
			}).start();
			
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	private BroadcastReceiver friendInitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		
			try {
				// The first broadcast on this action closes the dialog and leaves this screen; a later
				// one (the sync's last after the start's own) is ignored. The "isLast" extra is not read.
				if (isFinishing())
					return;
				closeRingProgressDialog();
				
				Intent i = new Intent(context, MainActivity.class);
				startActivity(i);
				finish();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			
		}
	};
	
	// Progress Dialog
	private void openRingProgressDialog() throws WSException {
		try {
			// The last argument is 60 * 1000 = 60000 and is passed through to WSProgressDialog;
			// the returned dialog is kept in ringProgressDialog for closeRingProgressDialog.
			ringProgressDialog = new WSProgressDialog().show(this, getResources().getString(R.string.msg_wait_for_a_minute), getResources().getString(R.string.msg_init_data), true, 60 * 1000);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void closeRingProgressDialog() throws WSException {
		try {
			// The dialog is dismissed only if one was created; otherwise nothing happens.
			if( ringProgressDialog != null )
				ringProgressDialog.dismiss();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void registReceiver() throws WSException {
		try {
			IntentFilter friendInitIntent = new IntentFilter("com.mellevan.FRIEND_INIT_INTENT");
			registWSReceiver(friendInitReceiver, friendInitIntent);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

}
