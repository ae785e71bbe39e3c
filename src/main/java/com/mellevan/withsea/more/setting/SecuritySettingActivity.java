/*
 * Shows the lock-mode setting for the current account: a checkbox that reflects whether the stored
 * SecurityModel has ISSECURITY "ON", and a row for changing the password. onCreate and onResume
 * both load the model and sync the checkbox, disabling the change row when the lock is off.
 * Turning the lock off deletes the stored record. Turning it on, or tapping the change row, opens
 * SecurityActivity in setting mode, and onResume re-reads the result when this screen returns.
 */
package com.mellevan.withsea.more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.security.SecurityModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class SecuritySettingActivity extends WSAppCompatActivity implements View.OnClickListener {
	
	private TextView       		securityModifytext;   // 비밀번호 수정 텍스트 
	private LinearLayout 		securityModifyLayout; // 비밀번호 수정 레이아웃	
	private LinearLayout 		securityLayout;       // 잠금 모드 설정 레이아웃
	private ImageView    		securityModifImageView;
	private CheckBox     		security;
	/**
	 * Replaced on every onResume, so the checkbox follows whatever SecurityActivity saved.
	 */
	private SecurityModel       sm;
	
	private String              accountSeq = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.more_security_setting_activity);		
			setBackTitle( getString( R.string.title_activity_security_setting ) );
			
			accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq); 
		    sm = SecurityModel.getSecurity(accountSeq);	
		    
			// 뷰 설정
		    setView();			    
			
		    // 이벤트 설정
		    setEvent();
		}catch( Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}

	/**
	 * 뷰 설정
	 */
	private void setView(){
		try{
			securityLayout            = ( LinearLayout )findViewById(R.id.securityLayout);		    		    
		    security                  = ( CheckBox    )findViewById(R.id.security);
		    securityModifyLayout      = ( LinearLayout )findViewById(R.id.securityModifyLayout);
		    securityModifImageView    = ( ImageView   )findViewById(R.id.securityModifImageView);
		    securityModifytext        = ( TextView    )findViewById(R.id.securityModifytext);
		    
       	    // Any value other than "ON" counts as off and greys out the change row.
       	    if (sm.getISSECURITY().equals("ON")) {
       	    	security.setChecked(true);       	    	
       	    } else {
       	    	security.setChecked(false);
       	    	setDisabled();
       	    }
			
		}catch( Exception e){
			 WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	/**
	 * 이벤트 설정
	 */
	private void setEvent(){
		try{
			securityLayout.setOnClickListener(this);
			security.setOnClickListener(this);
			securityModifyLayout.setOnClickListener(this);
		}catch( Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	@Override
	public void onClick(View v) {
			
		Intent itnt = new Intent();
		
		try{
			if (v.equals(securityModifyLayout)) { // 수정 레이아웃 선택 
			    
				itnt.setClass(getApplicationContext(), SecurityActivity.class);	
				// NO_HISTORY keeps the keypad out of the back stack once the user leaves it.
				itnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);					
				itnt.putExtra("passwordSetting", "Y");
		        startActivity(itnt);
			} else if (v.equals(securityLayout)) { // 잠금 모드 설정 레이아웃 선택 
				// Tapping the row toggles the checkbox through performClick, which comes back into
				// onClick through the else branch.
				security.performClick();
			} else {
				// The checkbox has already toggled when this runs, so unchecked means the user
				// just turned the lock off: the record is deleted and the change row is disabled.
				if (security.isChecked() == false) {			
					SecurityModel.deleteSecurity(accountSeq);
					security.setChecked(false);
					setDisabled();
				} else {
					// Turning the lock on stores nothing here; SecurityActivity writes the record,
					// and onResume then sets the checkbox from whatever was stored.
					security.setChecked(true);				
					itnt.setClass(getApplicationContext(), SecurityActivity.class);	
				    itnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);					
			        itnt.putExtra("passwordSetting", "Y");
		            startActivity(itnt);
				}
			}	
		}catch( Exception e){
			 WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	
	/**
	 * 액티비티가 포커스가 있을때
	 */
	@Override
	public void onResume() {
		try{
			super.onResume();
			
       	    // sm is reloaded here so the state re-applied each time the screen returns to the
       	    // foreground matches the stored setting.
       	    sm = SecurityModel.getSecurity(accountSeq);
       	    if (sm.getISSECURITY().equals("ON")) {
       	    	security.setChecked(true);        	    	
       	    } else {
       	    	security.setChecked(false);
       	    	setDisabled();
       	    }
		}catch(Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	/**
	 * 스위치 비활성화 
	 */
	private void setDisabled(){
		// Greys out the change row, hides its image and disables it, so it cannot be tapped while
		// the lock is off.
		try{	       	    		
    	    securityModifyLayout.setEnabled(false);
    	    securityModifImageView.setVisibility(View.GONE);
    		securityModifyLayout.setBackgroundColor(getResources().getColor(R.color.color_background_disabled));
    		securityModifytext.setTextColor(getResources().getColor(R.color.color_button_disabled));
		}catch(Exception e){
			 WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
}
