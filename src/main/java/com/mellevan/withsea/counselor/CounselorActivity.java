package com.mellevan.withsea.counselor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * Counselor screen opened from the main screen's action bar: the three tabs of
 * CounselorPageHandler (waiting calls, counsels in progress, finished counsels). The badges and
 * lists are refreshed whenever the service announces a change (MAIN_INTENT).
 */
public class CounselorActivity extends WSAppCompatActivity {
	private CounselorPageHandler pageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.counselor_tab_layout);
			setBackTitle(getString(R.string.label_counsel));

			View root = findViewById(android.R.id.content);
			pageHandler = new CounselorPageHandler(this, root, mConnection);
			pageHandler.doPageProcess();
			pageHandler.refresh();

			registWSReceiver(refreshReceiver, new IntentFilter("com.mellevan.MAIN_INTENT"));
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				pageHandler.refresh();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}
	};
}
