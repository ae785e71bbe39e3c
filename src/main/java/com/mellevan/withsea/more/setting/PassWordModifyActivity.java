/*
 * Lets a signed-in user change their account password and sends the change to the background
 * service. viewDataInput builds a WSDisabledValidator over the two password fields and the modify
 * button, and stores the help views. registReceiver then listens for the password-changed
 * broadcast, and setEvent wires the clicks. On a click, the user must be on shore and both fields
 * must pass validation; then the password is packed into a "modifyPassword" message with the
 * account number, a progress dialog is shown, and the message goes to the service through
 * mConnection. The broadcast receiver closes the dialog and the screen.
 */
package com.mellevan.withsea.more.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import org.json.JSONObject;

/**
 * 사용자 설정 > 비밀번호 수정 화면
 * 
 */
public class PassWordModifyActivity extends WSAppCompatActivity implements View.OnClickListener
{
	/**
	 * Created in viewDataInput over the password and confirmation fields with the modify button as
	 * its target; ModifyListener calls checkAll on it before anything is sent.
	 */
	private WSDisabledValidator validator = null;
	
	private ImageView 	helpImg;
	private TextView 	passwordHelpTxt;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		try
		{
			setContentView( R.layout.more_password_modify_activity );
			setBackTitle( getString( R.string.title_activity_password_modify ) );
			viewDataInput();
			// The receiver is registered before setEvent wires the button, so no reply can be sent
			// before this screen is listening for it.
			registReceiver();
			// Must run after viewDataInput, because it sets listeners on helpImg and
			// passwordHelpTxt, which are null until that method assigns them.
			setEvent();
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
	
	/**
	 * 브로드케스트 등록
	 * @throws WSException
	 */
	private void registReceiver() throws WSException
	{
		try
		{
			// ModifyPassword fires on any broadcast carrying this action string; it does not look
			// at the intent's contents.
			registWSReceiver( ModifyPassword, new IntentFilter( "com.mellevan.MODIFY_PASSWORD_INTENT" ) );
		}
		catch( Exception e )
		{
			throw new WSException( e );
		}
	}
	
	/**
	 * 이벤트 등록
	 * @throws WSException
	 */
	private void setEvent() throws WSException
	{
		try
		{
			Button modify_btn = (Button) findViewById( R.id.modify_btn );
			// Sending is handled by ModifyListener, not by this activity's own onClick, which only
			// receives the help image and help text clicks.
			modify_btn.setOnClickListener( ModifyListener );
			
			helpImg.setOnClickListener( this );
			passwordHelpTxt.setOnClickListener( this );
		}
		catch( Exception e )
		{
			throw new WSException( e );
		}
	}
	
	
	/**
	 * VIEW 데이터 입력
	 * @throws WSException
	 */
	private void viewDataInput() throws WSException
	{
		try
		{
			// setting validator
			validator = new WSDisabledValidator((TextView) findViewById( R.id.modify_btn ));
			validator.addControls((WSValidatorControl) findViewById( R.id.password ));
			validator.addControls((WSValidatorControl) findViewById( R.id.password_confirm ));
			
			helpImg 	= (ImageView) findViewById( R.id.helpImg );
		    passwordHelpTxt = (TextView) findViewById( R.id.passwordhelptxt );
		}
		catch( Exception e )
		{
			throw new WSException( e );
		}
	}

	//======================================================================================
	//	비밀번호 수정 버튼 클릭 리스너
	//======================================================================================
	
	private View.OnClickListener ModifyListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// The place status decides the branch: only the exact value "SHORE" allows the
				// change; any other value gets the desc_user_password alert instead.
				String status = WSUtil.getStatus( WSStatusTypeEnum.place );
				
				if ( status.equals( "SHORE" ) )
				{
					// If checkAll reports a failing field, the click ends here with no message, no
					// dialog and no service call.
					boolean ret = validator.checkAll();
					
					if( !ret )
					{
						return;
					}
					
		     		WSEditText edText1 = (WSEditText) findViewById( R.id.password );
		     		// Only the first field's text is sent; the confirmation field only takes part
		     		// in the validator check.
		     		String password = edText1.getText().toString();
		     		
		     		WSSMessgeMaker maker = new WSSMessgeMaker();
		     		maker.setHeader( "work", "modifyPassword" );
		     		maker.setHeader( "accountSeq", WSUtil.getStatus( WSStatusTypeEnum.accountSeq ) );
		     		maker.setBody( "password", password );
		     		// Declared final so the anonymous WSSMessenger below can capture it; the
		     		// message is fully built here, before the service is reached.
		     		final JSONObject cbjson = maker.getMESSAGE( WSPrtclHeader.class, WSPrtclRegist.class );
		     		// Stored in the inherited ringProgressDialog field so the broadcast receiver
		     		// can dismiss it later.
		     		ringProgressDialog = new WSProgressDialog()
		     		.show( PassWordModifyActivity.this,
		     				getResources().getString( R.string.msg_wait_for_a_minute ),
		     				getResources().getString( R.string.msg_sending_data ), true, 10000 );
		     		// The worker gets the service, and its messenger returns the prebuilt cbjson
		     		// whatever WSSData it is given.
		     		mConnection.work( new WSSWorker() {
		     			@Override
		     			public void doWork(WSService service) {
		     				WSSMessenger worker = new WSSMessenger() {
		     					@Override
		     					public JSONObject work(WSSData data) {
		     						return cbjson;
		     					}
		     				};
		     				service.serviceWork( worker );
		     			}				
		     		} );
				}
				else
				{
					String msg = PassWordModifyActivity.this.getResources()
							.getString( R.string.desc_user_password );
					WSAlert.show( PassWordModifyActivity.this, msg, true );
				}
			}
			catch( Exception e )
			{
				// Any failure is only recorded through saveExceptionInfo; the user stays on the
				// screen with no dialog left open unless it was already shown.
				WSUtil.saveExceptionInfo( new WSException( e ) );
			}
		}
	};

	/**
	 * 비밀번호 변경 브로드케스트 리시버
	 */
	private BroadcastReceiver ModifyPassword = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// The dialog exists only after a send has started, so a broadcast arriving earlier
				// must not dereference it.
				if( ringProgressDialog != null )
				{
					ringProgressDialog.dismiss();
				}
				// The screen closes on every broadcast of this action; no success or error value
				// is read from the intent.
				PassWordModifyActivity.this.finish();
			}
			catch( Exception e )
			{
				WSUtil.saveExceptionInfo( new WSException( e ) );
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		if (v.equals( helpImg )||v.equals( passwordHelpTxt )) {
		}		
	}
}
