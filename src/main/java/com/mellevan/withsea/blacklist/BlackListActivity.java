/*
 * Shows the blacklist reason stored in status and waits for blacklist updates. onCreate loads the
 * message, wires the confirm button to close the screen, registers a local receiver for
 * BLACKLIST_CHANGE_INFO_INTENT and then starts the UDP checks. Each change broadcast rereads the
 * stored key: an empty key sends the user to GateWayActivity, otherwise the displayed message is
 * refreshed. The receiver is unregistered in onDestroy.
 */
package com.mellevan.withsea.blacklist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.GateWayActivity;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class BlackListActivity extends Activity {
	
	private Button confirmBtn;
	private TextView blackListReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.common_mps_black_list_activity);
			
			setView();
			setEvent();
			// Registered before the UDP checks start so a quick reply's broadcast is not missed.
			registReceiver();
			
			new BlackListUDPChecker().SendBlackListUDP();

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}
	
	private void setView() throws WSException {
		try {
			confirmBtn = (Button)findViewById(R.id.check_btn);
			blackListReason = (TextView)findViewById(R.id.blacklist_reason);
			blackListReason.setText(WSUtil.getStatus(WSStatusTypeEnum.blackListMessage));

		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void setEvent() throws WSException {
		try {
			
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Confirm only closes this screen; it does not clear the blacklist status.
						finish();
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(e);
					}
				}
			});	
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	  
	private void registReceiver() throws WSException {
		try {
			LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(BlackListActivity.this);
			
			lbcm.registerReceiver( ChangeReceiver, new IntentFilter("com.mellevan.BLACKLIST_CHANGE_INFO_INTENT"));
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	@Override
	public void onDestroy(){
	    super.onDestroy();
	    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BlackListActivity.this);
	    // Pairs with the registration in registReceiver so the destroyed activity no longer
	    // receives broadcasts.
	    lbm.unregisterReceiver(ChangeReceiver);
	}
	
	private BroadcastReceiver ChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			try {

				// The key is read from status, not from the intent, since the sender stores the
				// reply before broadcasting and the intent carries no extras.
				if(WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()){

					Intent sendIntent = new Intent(BlackListActivity.this, GateWayActivity.class);
					startActivity(sendIntent);
					finish();
				}else{

					blackListReason.setText(WSUtil.getStatus(WSStatusTypeEnum.blackListMessage));
				}

			} catch (Exception e) {
				
				WSUtil.saveExceptionInfo(e);
			}
		}
	};
}
