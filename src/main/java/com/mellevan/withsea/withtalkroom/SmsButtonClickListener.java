/*
 * Shows a short fixed toast through the application context whenever the attached view is clicked,
 * logging any exception instead of letting it reach the click dispatch.
 */
package com.mellevan.withsea.withtalkroom;

import android.view.View;
import android.widget.Toast;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.util.WSUtil;

//SMS 버튼 클릭 시 토스트를 띄운다.
public class SmsButtonClickListener implements View.OnClickListener {
	
	public SmsButtonClickListener(){
	}

	@Override
	public void onClick(View v) {
		try {
			Toast.makeText(WithSeaApp.getContext(), "헉", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
		
	}
}
