/*
 * Lets the user toggle five notification preferences, each stored as a "Y"/"N" status through
 * WSUtil and mirrored by a checkbox and a row background. setView binds the rows and checkboxes,
 * setData fills in defaults for unset keys and paints the current state, and setEvent makes each
 * whole row clickable. onClick flips the tapped preference and keeps one dependency: sound and
 * vibration need the master alarm. Turning the alarm off clears both, and turning either one on
 * switches the alarm on. The alarm-message and popup options are independent of the others.
 */
package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class NotificationConfigActivity extends WSAppCompatActivity implements View.OnClickListener 
{
	//알람설정세팅
	private View setAlarmlayout;
	private View setSoundlayout;
	private View setVibelayout;
	private View setAlarmMsglayout;
	private View setPopupMsglayout;
	
	private CheckBox setAlarm;
	private CheckBox setSound;
	private CheckBox setVibe;
	private CheckBox setAlarmMsg;
	private CheckBox setPopup;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.more_notification_config_activity);
			setBackTitle(getString(R.string.title_activity_notification_config));
			
			setView();
			
			setData();
			
			setEvent();
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	private void setView()throws WSException{
		try{
			setAlarmlayout = (View)findViewById(R.id.set_alarmlayout);
			setSoundlayout = (View)findViewById(R.id.set_soundlayout);
			setVibelayout = (View)findViewById(R.id.set_vibelayout);
			setAlarmMsglayout = (View)findViewById(R.id.set_alarmMsgLayout);
			setPopupMsglayout = (View)findViewById(R.id.set_popupLayout);
			
			setAlarm = (CheckBox)findViewById(R.id.set_alarm);
			setSound = (CheckBox)findViewById(R.id.set_sound);
			setVibe = (CheckBox)findViewById(R.id.set_vibe);
			setAlarmMsg = (CheckBox)findViewById(R.id.set_alarmMsg);
			setPopup = (CheckBox)findViewById(R.id.set_popupMsg);
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
			
	private void setData()throws WSException{
		try{
			// Unset keys get defaults: alarm, sound and vibration start as "Y", alarm message and
			// popup as "N". Writing them here means the checks below always read an explicit
			// value.
			if(WSUtil.getStatus(WSStatusTypeEnum.setAlarm).isEmpty() ){
				WSUtil.setStatus(WSStatusTypeEnum.setAlarm, "Y");
			}
			
			if(WSUtil.getStatus(WSStatusTypeEnum.setSound).isEmpty() ){
				WSUtil.setStatus(WSStatusTypeEnum.setSound, "Y");
			}
			
			if(WSUtil.getStatus(WSStatusTypeEnum.setVibe).isEmpty() ){
				WSUtil.setStatus(WSStatusTypeEnum.setVibe, "Y");
			}
			
			if(WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg).isEmpty() ){
				WSUtil.setStatus(WSStatusTypeEnum.setAlarmMsg,"N");
			}
			
			if(WSUtil.getStatus(WSStatusTypeEnum.setPopup).isEmpty() ){
				WSUtil.setStatus(WSStatusTypeEnum.setPopup,"N");
			}
			
			// Only "Y" changes the UI; for any other value the checkbox and row keep their layout
			// defaults.
			if(WSUtil.getStatus(WSStatusTypeEnum.setAlarm).equals("Y")){
				setAlarm.setChecked(true);
				setLayoutBackground(setAlarmlayout,R.color.C_sub_theme1);
			}
			if(WSUtil.getStatus(WSStatusTypeEnum.setSound).equals("Y")){
				setSound.setChecked(true);
				setLayoutBackground(setSoundlayout,R.color.C_sub_theme1);
			}
			if(WSUtil.getStatus(WSStatusTypeEnum.setVibe).equals("Y")){
				setVibe.setChecked(true);
				setLayoutBackground(setVibelayout,R.color.C_sub_theme1);
			}
			if(WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg).equals("Y")){
				setAlarmMsg.setChecked(true);
				setLayoutBackground(setAlarmMsglayout,R.color.C_sub_theme1);
			}
			if(WSUtil.getStatus(WSStatusTypeEnum.setPopup).equals("Y")){
				setPopup.setChecked(true);
				setLayoutBackground(setPopupMsglayout,R.color.C_sub_theme1);
			}
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	
	private void setEvent()throws WSException{
		try{
			// Listeners go on the row layouts rather than the checkboxes, so onClick compares v
			// against the rows and sets the matching checkbox itself.
			setAlarmlayout.setOnClickListener(this);
			setSoundlayout.setOnClickListener(this);
			setVibelayout.setOnClickListener(this);
			setAlarmMsglayout.setOnClickListener(this);
			setPopupMsglayout.setOnClickListener(this);
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) 
	{
		if(v.equals(setAlarmlayout))
		{
			// The checkbox state, not the stored value, decides which way the toggle goes.
			if(!setAlarm.isChecked())
			{
				WSUtil.setStatus(WSStatusTypeEnum.setAlarm, "Y");
				setAlarm.setChecked(true);
				
				setLayoutBackground(v, R.color.C_sub_theme1);
			}else
			{
				// Turning the master alarm off also turns off sound and vibration. Example: all
				// three are "Y", tap alarm and all three become "N"; tap alarm again and only
				// alarm returns to "Y", while sound and vibration stay "N".
				setAlarm.setChecked(false);
				WSUtil.setStatus(WSStatusTypeEnum.setAlarm, "N");				
				
				setSound.setChecked(false);
				WSUtil.setStatus(WSStatusTypeEnum.setSound, "N");
				setLayoutBackground(setSoundlayout, R.color.C_white);
				
				setVibe.setChecked(false);
				WSUtil.setStatus(WSStatusTypeEnum.setVibe, "N");
				setLayoutBackground(setVibelayout, R.color.C_white);
				
				setLayoutBackground(v, R.color.C_white);
			}
		}
		else if(v.equals(setSoundlayout))
		{
			if(!setSound.isChecked())
			{				
				// Enabling sound forces the master alarm on first, so a click here cannot leave
				// sound "Y" with the alarm "N".
				if(!setAlarm.isChecked()){
					setAlarm.setChecked(true);
					WSUtil.setStatus(WSStatusTypeEnum.setAlarm,"Y");
					setLayoutBackground(setAlarmlayout,R.color.C_sub_theme1);
				}
				WSUtil.setStatus(WSStatusTypeEnum.setSound,"Y");					
				setSound.setChecked(true);
				setLayoutBackground(v,R.color.C_sub_theme1);
			}else
			{				
				WSUtil.setStatus(WSStatusTypeEnum.setSound,"N");
				setSound.setChecked(false);
				setLayoutBackground(v, R.color.C_white);
			}
		}
		else if(v.equals(setVibelayout))
		{
			if(!setVibe.isChecked())
			{
				// Same dependency as sound: vibration cannot be switched on here without the alarm
				// being switched on too.
				if(!setAlarm.isChecked()){
					setAlarm.setChecked(true);
					WSUtil.setStatus(WSStatusTypeEnum.setAlarm,"Y");
					setLayoutBackground(setAlarmlayout,R.color.C_sub_theme1);
				}
				WSUtil.setStatus(WSStatusTypeEnum.setVibe, "Y");				
				setVibe.setChecked(true);
				
				setLayoutBackground(v,R.color.C_sub_theme1);
			}else
			{				
				WSUtil.setStatus(WSStatusTypeEnum.setVibe,"N");				
				setVibe.setChecked(false);
				setLayoutBackground(v, R.color.C_white);
			}
		}
		else if(v.equals(setAlarmMsglayout)){
			// The alarm-message and popup toggles change only their own key, whatever the master
			// alarm's state.
			if(!setAlarmMsg.isChecked()){
				setAlarmMsg.setChecked(true);
				WSUtil.setStatus(WSStatusTypeEnum.setAlarmMsg,"Y");
				setLayoutBackground(v,R.color.C_sub_theme1);
			}else{
				WSUtil.setStatus(WSStatusTypeEnum.setAlarmMsg, "N");				
				setAlarmMsg.setChecked(false);
				setLayoutBackground(v,R.color.C_white);
			}
		}
		else if(v.equals(setPopupMsglayout)){
			if(!setPopup.isChecked()){
				setPopup.setChecked(true);
				WSUtil.setStatus(WSStatusTypeEnum.setPopup,"Y");
				setLayoutBackground(v,R.color.C_sub_theme1);
			}else{
				WSUtil.setStatus(WSStatusTypeEnum.setPopup, "N");				
				setPopup.setChecked(false);
				setLayoutBackground(v,R.color.C_white);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setLayoutBackground(View layout, int id)
	{
		layout.setBackground(getResources().getDrawable(id));
	}
}
