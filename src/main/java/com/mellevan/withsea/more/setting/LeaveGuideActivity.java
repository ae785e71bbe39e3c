/*
 * Shows the account-leave guide and, on confirmation, runs the exit request, then wipes local
 * state when its result broadcast arrives. onCreate binds the views, wires the button, builds the
 * validator and registers ExitReceiver. It then branches on the stored place status: only "SHORE"
 * loads the terms page into the WebView, and any other place shows just the message text. Tapping
 * exitBtn opens a yes/no dialog whose yes hands an ExitWorker to mConnection. ExitReceiver reads
 * the "result" extra and, for outcomes that proceed, clears stored status, sets needReInstall,
 * deletes the MMSC database and starts LeaveDoneActivity as a fresh task.
 */
package com.mellevan.withsea.more.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.serviceworker.ExitWorker;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSCheckBox;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

@PremiumChangeCant
public class LeaveGuideActivity extends WSAppCompatActivity implements View.OnClickListener{
	private WSCheckBox exitCheck;
	private Button exitBtn;
	private WSDisabledValidator validator = null;
	private WebView webview;
	private TextView msg;
	private View webviewLayout;
	private View guideMsg;
	private View guideMsg2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.more_leave_guide_activity);
			setBackTitle(getString(R.string.title_activity_leave_guide));
						
			// setView must run first, because setEvent, setValidation and the visibility branch
			// below all dereference the fields it binds.
			setView();
			
			setEvent();
			
			setValidation();
			
            // The receiver is registered before the place check, so it is registered in both
            // branches, including when the leave controls end up hidden.
            registReceiver();
            
			if(! WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE"))
			{
				//육상(SHORE)이 아닐 경우 안내 메시지만 표시
				webview.setVisibility(View.GONE);
				// guideMsg2 keeps its layout visibility; msg is the only view made visible here.
				msg.setVisibility(View.VISIBLE);
				exitBtn.setVisibility(View.GONE);
				exitCheck.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.GONE);
				guideMsg.setVisibility(View.GONE);
			}
			else{
		        setClauseMemberLeave();
			}
		}catch (Exception ex){
			// A setup failure is logged rather than rethrown, so the activity stays open with
			// whatever views were already configured.
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}
	
	/**
	 * Outcome by "result" extra: "fail" does nothing; "onSubscription" shows its alert and stops;
	 * "onShip" shows its alert and then still falls through to the cleanup; "success" and any
	 * other value go straight to the cleanup.
	 */
	private BroadcastReceiver ExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(!intent.getStringExtra("result").equals("success"))
				{
					if(intent.getStringExtra("result").equals("fail")){
						return;
					}
					if(intent.getStringExtra("result").equals("onShip")){
						WSAlert.show(LeaveGuideActivity.this, R.string.msg_exit_request);
					}else if(intent.getStringExtra("result").equals("onSubscription")){
						WSAlert.show(LeaveGuideActivity.this, R.string.msg_exit_subscription);
						return;
					}
				}
				WSUtil.clearStatus();
				WSUtil.setStatus(WSStatusTypeEnum.needReInstall, "Y");
				context.deleteDatabase("MMSC");
				
				Intent itnt = new Intent(getApplicationContext(),LeaveDoneActivity.class);
				
				// NEW_TASK with CLEAR_TASK discards the existing back stack, so back from
				// LeaveDoneActivity cannot return to the app's earlier screens.
				itnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(itnt);
			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
   		}
	};    

	/**
	 * Registers exitCheck as the control of a validator built over exitBtn, so it depends on
	 * setView having bound both fields.
	 */
	private void setValidation()throws WSException{
		try{
			validator = new WSDisabledValidator(exitBtn, false);
			validator.addControls(exitCheck);
		}catch(WSException ex){
			throw new WSException(ex);
		}
	}
	
	private void setView()throws WSException{
		try{
			exitCheck = (WSCheckBox)findViewById(R.id.exit_check);
			exitBtn = (Button)findViewById(R.id.exit_btn);
			webview = (WebView)findViewById(R.id.agree);
			msg = (TextView)findViewById(R.id.msg);
			webviewLayout = findViewById(R.id.web_view_layout);
			guideMsg = findViewById(R.id.guide_msg);
			guideMsg2 = findViewById(R.id.guide_msg2);
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	
	/**
	 * Keeps link navigation inside the WebView and swaps in a bundled page when a load fails.
	 */
	private class WebViewClientClass extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView; returning true tells the WebView the app
			// has handled the URL.
			view.loadUrl(url);
			return true;
		}
	    
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Fallback: the raw exit resource is read line by line, each line re-terminated with a
			// newline, and shown as HTML. If reading fails partway, whatever was appended so far
			// is still loaded, possibly an empty page.
			StringBuffer buf = new StringBuffer();
			InputStream inputStream = getResources().openRawResource(R.raw.exit);
			try 
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	
	            if (inputStream != null) 
	            {   
	               while (( line = in.readLine()) != null)
	               {
	                  buf.append(line + "\n");
	               } //while
	            }// if
	        } catch (Exception e) 
	        {
				WSUtil.saveExceptionInfo(new WSException(e));
	        } finally 
	        {
	            try 
	            {
	                inputStream.close();
	            } catch (Throwable ignore) 
	            {
	            	// not handled;
	            }
	        }
			view.loadData(buf.toString(), "text/html; charset=UTF-8", null);
		}
	}
	
	private void setClauseMemberLeave()throws WSException{
		try{
   			// The client is set before loadUrl, so even the first page load uses in-view
   			// navigation and the raw-resource fallback.
   			webview.setWebViewClient(new WebViewClientClass());
			
			WebSettings set;
    		set=webview.getSettings();

    		set.setJavaScriptEnabled(true);
    		set.setBuiltInZoomControls(true);
    		webview.loadUrl(WSUtil.getHtmlUrlWithLang("https://www.app-docs.example/doc/user_leave.html",this));
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	
	private void setEvent()throws WSException{
		try{
			exitBtn.setOnClickListener(this);
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
    
    private void registReceiver() throws WSException {
        try {
            registWSReceiver(ExitReceiver, new IntentFilter("com.mellevan.EXIT_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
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
	public void onClick(View v) {
		if(v.equals(exitBtn)){
            // The title and body come from the custom alert_view layout rather than from the
            // builder's own title and message.
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.alert_view, null);
			TextView alert_title = (TextView)view.findViewById(R.id.alertTitle);
    		TextView alert_content = (TextView)view.findViewById(R.id.alertContent);
			
			alert_title.setText(getString(R.string.label_exit));
			alert_content.setText(getString(R.string.msg_exit_member_confirm));
			
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setView(view);
			
			alert.setPositiveButton(getResources().getString(R.string.label_yes), 
					new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	
					    	try{
								ExitWorker worker = new ExitWorker(getApplicationContext());
								// Yes only hands the worker to mConnection; the leave cleanup
								// itself is done in ExitReceiver, not here.
								mConnection.work(worker);
					    	}catch(Exception ex){
								WSUtil.saveExceptionInfo(new WSException(ex));
					    	}
					    }
					}
			);
			
			// A null listener means No simply dismisses the dialog.
			alert.setNegativeButton(getResources().getString(R.string.label_no),null);
			
			// show() returns the displayed dialog, whose buttons exist only once it is shown, and
			// that dialog is what the styling helper receives.
			AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
		}
	}
}
