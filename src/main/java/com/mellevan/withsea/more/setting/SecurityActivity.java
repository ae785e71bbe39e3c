/*
 * Runs a four-digit PIN keypad that either checks the entered code against the stored
 * SecurityModel for the current account or, in setting mode, takes the code twice and saves it.
 * onCreate reads two intent flags and loads the model, then setView and setEvent bind the views
 * and send every key to onClick. onClick edits the active buffer (passWord on the first pass,
 * passWordConfirm on the second) and lights or dims one of four dot views to match its length.
 * When the fourth key lands, a task delayed by 600 ms either checks the code or hands off to
 * procInputEnd, which moves to the confirmation pass or saves the code.
 */
package com.mellevan.withsea.more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.broadcastreceiver.AppBackgroundChecker;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.security.SecurityModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class SecurityActivity extends WSAppCompatActivity implements View.OnClickListener {

	private Button       btn1;
	private Button       btn2;
	private Button       btn3;
	private Button       btn4;
	private Button       btn5;
	private Button       btn6;
	private Button       btn7;
	private Button       btn8;
	private Button       btn9;
	private Button       btn0;
	private Button   	 btnCancel;
	private ImageButton  btnDelete;
	
	private TextView passWordView1;
	private TextView passWordView2;
	private TextView passWordView3; 
	private TextView passWordView4;
	
	private TextView     securityMsg;
	
	/**
	 * Set to "Y" from the intent for setting mode (enter twice, then save); any other value makes
	 * the keypad check the entry against the stored password.
	 */
	private String passwordSetting   = "N"; // 비밀번호 셋
	/**
	 * When "Y", a correct code in check mode stops the background-transition timer and finishes
	 * this screen instead of opening SecuritySettingActivity.
	 */
	private String newActivity       = "N"; // 새 액티비티
	private String passWord          = "";
	private String passWordConfirm   = "";
	/**
	 * 1 while the first entry goes into passWord, 2 while the confirmation goes into
	 * passWordConfirm; only procInputEnd changes it, so it reaches 2 only in setting mode.
	 */
	private int    passwordIdx       = 1;   // 비밀번호 2중작업
	private String accountSeq        = "";
	/**
	 * Loaded once in onCreate; in check mode it supplies the stored password, and in setting mode
	 * procInputEnd fills it and saves it.
	 */
	private SecurityModel sm         ;  
	private Vibrator mVibe           ; // 진동
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		    setContentView(R.layout.more_security_activity);
		    
		    Intent itnt = getIntent();
		    
		    // A missing extra leaves the default "N", so a plain launch runs in check mode.
		    if (itnt.getStringExtra("passwordSetting") != null) {
			    passwordSetting = itnt.getStringExtra("passwordSetting");
		    }
		    
		    if (itnt.getStringExtra("newActivity") != null) {
		        newActivity = itnt.getStringExtra("newActivity");
		    }
		    
		    // The same account sequence keys the lookup here and the later insert in procInputEnd.
		    accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq); 
		    sm         = SecurityModel.getSecurity(accountSeq);
		    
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
			
			btn1              = (Button)      findViewById(R.id.btn1);
    	    btn2              = (Button)      findViewById(R.id.btn2);
    	    btn3              = (Button)      findViewById(R.id.btn3);
    	    btn4              = (Button)      findViewById(R.id.btn4);
    	    btn5              = (Button)      findViewById(R.id.btn5);
    	    btn6              = (Button)      findViewById(R.id.btn6);
    	    btn7              = (Button)      findViewById(R.id.btn7);
    	    btn8              = (Button)      findViewById(R.id.btn8);
    	    btn9              = (Button)      findViewById(R.id.btn9);
    	    btn0              = (Button)      findViewById(R.id.btn0);
    	    btnCancel         = (Button)      findViewById(R.id.btnCancel);
    	    btnDelete         = (ImageButton) findViewById(R.id.btnDelete);
        		
    	    passWordView1     = (TextView)    findViewById(R.id.passWordView1);
    	    passWordView2     = (TextView)    findViewById(R.id.passWordView2);
    	    passWordView3     = (TextView)    findViewById(R.id.passWordView3);
    	    passWordView4     = (TextView)    findViewById(R.id.passWordView4);
    	    securityMsg       = (TextView)    findViewById(R.id.security_msg);
    	    	
	    } catch(Exception e){
	    	WSUtil.saveExceptionInfo( new WSException( e ) );
	    }
	}
	
	/**
	 * 이벤트 설정
	 */
	private void setEvent(){
		try{
	    	btn1.setOnClickListener(this);
    	    btn2.setOnClickListener(this);
    	    btn3.setOnClickListener(this);
    	    btn4.setOnClickListener(this);
    	    btn5.setOnClickListener(this);
    	    btn6.setOnClickListener(this);
    	    btn7.setOnClickListener(this);
    	    btn8.setOnClickListener(this);
    	    btn9.setOnClickListener(this);
    	    btn0.setOnClickListener(this);
    	    btnCancel.setOnClickListener(this);
    	    btnDelete.setOnClickListener(this);
		}catch( Exception e){
		    WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}

	@Override
	public void onClick(View v) {
        
		try{
			getApplicationContext();
		    // Fetched on every click, so it is already set before either delayed task below calls
		    // vibrate on a mismatch.
		    mVibe = (Vibrator) getSystemService(VIBRATOR_SERVICE); // 진동
			
		    if (v.equals(btnDelete))
		    {
		    	// Only the active buffer loses its last character; if that buffer is empty,
		    	// substring(0, -1) throws, the catch records it, and the dots stay as they were.
		    	if (this.passwordIdx == 1){
		    		this.passWord = this.passWord.substring(0, this.passWord.length() - 1);
		    	}
		    	
		    	if (this.passwordSetting.equals("Y") && this.passwordIdx == 2) {
		    		this.passWordConfirm = this.passWordConfirm.substring(0, this.passWordConfirm.length() - 1);
		    	}
		    	
		    	String nowPw       = "";
		    	
		    	if (passwordIdx == 1) {
		    		nowPw = this.passWord;
		    	} else {
		    		nowPw = this.passWordConfirm;
		    	}
		    	
			    // After removal, the new length names the dot to dim: deleting from "123" leaves
			    // length 2, so passWordView3 goes back to disabled.
			    switch (nowPw.length())
			    {
			    case 0:
			    	passWordView1.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	break;
			    case 1:
			    	 passWordView2.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	 break;
			    case 2:
			    	 passWordView3.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	 break;
			    case 3:
			     	 passWordView4.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			     	 break;
		    	}
		        
		    }
		    else if (v.equals(btnCancel))
		    {
		    	finish();
		    }
		    else
		    {
		    	int pwLength = 0;
		    	
		    	if (passwordIdx == 1) {
		    		pwLength = this.passWord.length();
		    	} else {
		    		pwLength = this.passWordConfirm.length();
		    	}

		    	// Keys pressed once the active buffer holds four characters are ignored, so an
		    	// entry never grows past four.
		    	if (pwLength < 4)
		    	{
		    		if (this.passwordIdx == 1){
		    		    // The appended text comes from the pressed button's tag, not its label.
		    		    this.passWord = (this.passWord + v.getTag().toString());
		    		}
		    	
		    		if (this.passwordSetting.equals("Y") && this.passwordIdx == 2) {
		    		    this.passWordConfirm = (this.passWordConfirm + v.getTag().toString());
		    		}
		    		
		    		if (this.passwordIdx == 1) {
			    		pwLength = this.passWord.length();
			    	} else {
			    		pwLength = this.passWordConfirm.length();
			    	}
		    		
		    		// The new length picks the dot to light: the first key lights passWordView1,
		    		// and the fourth lights passWordView4 and starts the end-of-entry step.
		    		switch (pwLength)
		    		{
		    		case 1:
		    			this.passWordView1.setBackground(getResources().getDrawable(R.drawable.security_enabled));
		    			break;
		    		case 2:
		    			this.passWordView2.setBackground(getResources().getDrawable(R.drawable.security_enabled));
		    			break;
		    		case 3:
		    			this.passWordView3.setBackground(getResources().getDrawable(R.drawable.security_enabled));
		    			break;
		    		case 4:
		    			this.passWordView4.setBackground(getResources().getDrawable(R.drawable.security_enabled));
		    			if ( this.passwordSetting.equals("Y") ) {
		    				// The 600 ms delay lets the fourth dot show before the screen changes
		    				// or resets.
		    				new Handler().postDelayed(new Runnable() {
						    	   public void run() {
						    		   procInputEnd();    	
						    }
						}, 600);
		    			} else {
		    				new Handler().postDelayed(new Runnable() {
						    	   public void run() {

						    		       Intent itnt = new Intent();
						    		       
						    			   // Check mode: the whole four-character entry must equal
						    			   // the stored password.
						    			   if ( sm.getPASSWORD().equals(passWord)){
	 									    	  if (newActivity.equals("Y")) {
										    		  AppBackgroundChecker.getInstance().stopActivityTransitionTimer();
										    		  finish();
	 									    	  } else {
							    			      	  // Without the newActivity flag, a correct code
							    			      	  // continues into SecuritySettingActivity.
							    			      	  itnt.setClass(getApplicationContext(), SecuritySettingActivity.class);							    			      
							    			          startActivity(itnt);
							    			          finish();
	 									    	  }
							    			   } else {			    	    
							    				  securityMsg.setText(R.string.msg_security_wrong);	
                                                  passWordView1.setBackground(getResources().getDrawable(R.drawable.security_disabled));
						    	                  passWordView2.setBackground(getResources().getDrawable(R.drawable.security_disabled));
						    	                  passWordView3.setBackground(getResources().getDrawable(R.drawable.security_disabled));
						    	    	          passWordView4.setBackground(getResources().getDrawable(R.drawable.security_disabled));
						    	    	          					    			    	    
						    	    	          mVibe.vibrate(600);
						  					      // Clearing passWord lets the user start over; all
						  					      // four dots were already dimmed above.
						  					      passWord = "";
						    	               }
							    			   
						    		}
		    				}, 600);
		    			}		    			
					}
		    	}
		    }
		}catch(Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	/**
	 * 입력완료 
	 */
	private void procInputEnd(){
		try{
		    Intent itnt = new Intent();
    		       
    		// First pass done: switch to confirmation, show the confirm prompt and dim all four
    		// dots, while passWord keeps the first entry.
    		if (this.passwordIdx == 1) {
    			this.securityMsg.setText(R.string.msg_security_confrim);
    			this.passwordIdx += 1;
    			this.passWordView1.setBackground(getResources().getDrawable(R.drawable.security_disabled));
		    	this.passWordView2.setBackground(getResources().getDrawable(R.drawable.security_disabled));
		    	this.passWordView3.setBackground(getResources().getDrawable(R.drawable.security_disabled));
		    	this.passWordView4.setBackground(getResources().getDrawable(R.drawable.security_disabled));
    		} else {
    			// Second pass: the code is stored for the account only when both entries match
    			// exactly; CLEAR_TOP returns to a SecuritySettingActivity already in the task by
    			// clearing what sits above it, and this screen finishes.
    			if (this.passWord.equals(this.passWordConfirm)) {
    	        	sm.setACCOUNTSEQ(this.accountSeq);
    	        	sm.setPASSWORD(this.passWordConfirm);
    	        	SecurityModel.insertSecurity(sm); 
    	        	itnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        	itnt.setClass(getApplicationContext(), SecuritySettingActivity.class);
    	        	startActivity(itnt);  
    	        	finish();
    	        } else {
    	        	securityMsg.setText(R.string.msg_security_confrim_wrong);
    	        	passWordView1.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	passWordView2.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	passWordView3.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	passWordView4.setBackground(getResources().getDrawable(R.drawable.security_disabled));
			    	
			    	mVibe.vibrate(600);
    	        	// A mismatch discards both entries and goes back to the first pass, so the
    	        	// user enters the code again from the start.
    	        	this.passWord = "";
			    	this.passWordConfirm = "";
			    	this.passwordIdx = 1;
    	        }
    		}
		}catch(Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background, and the default key handling still runs
		// afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Finishing on every pause keeps the keypad out of the back stack and drops any partial
		// entry when the screen leaves the foreground.
		finish();
	}	
}
