/*
 * Runs the login screen, where an ID/password form or one of three OAuth buttons starts a two-step
 * server exchange on AsyncTasks. PrevLoginCheckAsyncTask posts a prevLoginCheck request first.
 * When the reply reports an earlier login, it asks the user to confirm and then starts
 * LoginAsyncTask with socketDisconnect Y; for any other reply it starts LoginAsyncTask at once
 * with N. When the login result is ok, LoginAsyncTask stores the member, preference values,
 * vessels, older counsel messages, billing and free-service data on its background thread, calls
 * refreshConnection, and then opens InitActivity. Both tasks reach the activity through a
 * WeakReference and share its progress dialog and mConnection, while the register button waits for
 * a broadcast answer instead.
 */
package com.mellevan.withsea.member;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.mellevan.withsea.InitActivity;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.member.oauth.WSOAuthBand;
import com.mellevan.withsea.member.oauth.WSOAuthCompleteListener;
import com.mellevan.withsea.member.oauth.WSOAuthData;
import com.mellevan.withsea.member.oauth.WSOAuthHandler;
import com.mellevan.withsea.member.serviceworker.RegistAvailabilityWorker;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.usage.UsageVesselModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.protocol.services.FreeServicesData;
import com.mellevan.withsea.service.WSFirebaseInstanceIDService;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.broadcast.freeservice.FreeServicesBroadcast;
import com.mellevan.withsea.service.broadcast.partner.WSSOldCounselorInfoBroadCast;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that acts as the click listener for all six buttons; the static nested tasks read its
 * view fields through their weak references to restore the OAuth buttons.
 */
@PremiumChangeCant
public class LoginActivity extends WSAppCompatActivity implements View.OnClickListener {

	// 아이디 비밀번호 기초값
	String id = "";
	/**
	 * Filled from the form by login_process just before the check task starts; an OAuth login
	 * passes the provider id and an empty password straight to the task and leaves these fields
	 * untouched.
	 */
	String password = "";

	/**
	 * Assigned only by login_process and setRegistAvailabilityRequest, so when an OAuth login is
	 * the first action it is still null; the tasks copy this reference at construction and check
	 * it for null before use.
	 */
	private ProgressDialog ringProgressDialog;

	/**
	 * Built in onCreate over the login button and the two input controls; its checkAll result
	 * decides whether login_process goes ahead.
	 */
	private WSDisabledValidator validator = null;

	View oauthBtnLayout;
	View googleLoginBtn;
	View fbLoginBtn;
	View naverLoginBtn;

	View loginBtn;
	View toRegistBtn;
	View toPwdFindBtn;

	/**
	 * Shown in place of oauthBtnLayout while a login is running; the failure and cancel paths in
	 * the tasks swap the two back.
	 */
	View oauthProgress;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for only these two request codes are handed, with result code and data, to the
		// OAuth handler singleton; any other code gets nothing beyond the super call.
		switch (requestCode){
			case 9001:
			case 64206:
				WSOAuthHandler.getInstanceOf().setOAuthDataFromActivityResultData(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup is logged and swallowed, so a failing step leaves every later
		// binding in this block undone while the activity stays open.
		try {

			setContentView(R.layout.member_login_activity);

			// Registered before any listener is set, so the availability reply asked for by the
			// register button has a receiver by the time it can be requested.
			registReceiver();

			this.oauthBtnLayout = findViewById(R.id.oauth_btn_layout);
			this.oauthProgress = findViewById(R.id.oauth_progress);

			this.googleLoginBtn = findViewById(R.id.google_login_btn);
			this.googleLoginBtn.setOnClickListener(this);

			this.fbLoginBtn = findViewById(R.id.fb_login_btn);
			this.fbLoginBtn.setOnClickListener(this);

			this.naverLoginBtn = findViewById(R.id.naver_login_btn);
			this.naverLoginBtn.setOnClickListener(this);


			this.loginBtn = findViewById(R.id.login_btn);
			this.loginBtn.setOnClickListener(this);

			this.toRegistBtn = findViewById(R.id.to_regist_btn);
			this.toRegistBtn.setOnClickListener(this);

			this.toPwdFindBtn = findViewById(R.id.to_pwd_find_btn);
			this.toPwdFindBtn.setOnClickListener(this);

			// The login button is cast to TextView for the validator, and both input views must
			// implement WSValidatorControl, or the cast throws and the remaining setup is skipped.
			this.validator = new WSDisabledValidator((TextView) this.loginBtn, false);
			this.validator.addControls((WSValidatorControl) findViewById(R.id.login_id));
			this.validator.addControls((WSValidatorControl) findViewById(R.id.login_password));
			getSupportActionBar().hide();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		} // try - catch
	} // onCreate()

    /**
     * Opens a progress dialog and hands a RegistAvailabilityWorker to the shared connection; the
     * answer is not returned here but arrives through registAvailabilityReceiver, which closes
     * that same dialog.
     */
    private void setRegistAvailabilityRequest() {
		try {
			// Progress Dialog 생성.
			this.ringProgressDialog = new WSProgressDialog().show(this, getResources().getString(R.string.msg_wait_for_a_minute), getResources().getString(R.string.msg_receive_data), true, 120 * 1000);

			// 가입가능 여부 조회.
			RegistAvailabilityWorker worker = new RegistAvailabilityWorker(getApplicationContext());
			this.mConnection.work(worker);
		} catch (WSException e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		} // try - catch
	} // setRegistAvailabilityRequest()

	// 가입가능 여부 체크.
	private BroadcastReceiver registAvailabilityReceiver = new BroadcastReceiver() {
		// Dismisses the dialog from setRegistAvailabilityRequest, then reads the value extra:
		// exactly Fail shows the registration message, and any other value opens
		// RegistAgreementActivity. A missing extra makes getStringExtra return null, so the equals
		// call throws and the exception is only logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(LoginActivity.this.ringProgressDialog != null) {
					LoginActivity.this.ringProgressDialog.dismiss();
				} // end if

				// 가입 진행 전 가입 가능 여부 체크 값 처리.
				if(intent.getStringExtra("value").equals("Fail")) {
					// 가입 불가 상태.
					WSAlert.show(LoginActivity.this, R.string.msg_regist);
				} else {
					// 가입 가능 화면으로 이동.
					Intent i = new Intent(context, RegistAgreementActivity.class);
					startActivity(i);
				} // end if - else
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} // try - catch
		} // onReceive()
	};

	// on클릭 리스너
	@Override
	public void onClick(View v) {
		// Dispatches by view identity against the stored references; a WSException from
		// login_process or setOauthEvent, like any other exception, is logged here instead of
		// reaching the framework.
		try {
			if (v == this.loginBtn) {
				login_process();
			} else if (v == this.toRegistBtn) {
				setRegistAvailabilityRequest();
			} else if (v == this.toPwdFindBtn) {
				Intent i = new Intent(this, FindPasswordActivity.class);
				startActivity(i);
			} else if (v == this.googleLoginBtn) {
				setOauthEvent(WSOAuthBand.GOOGLE, MemberModel.LoginType.GOOGLE);
			} else if (v == this.fbLoginBtn) {
				setOauthEvent(WSOAuthBand.FACEBOOK, MemberModel.LoginType.FACEBOOK);
			} else if (v == this.naverLoginBtn) {
				setOauthEvent(WSOAuthBand.NAVER, MemberModel.LoginType.NAVER);
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		} // try - catch
	} // onClick()

	/**
	 * Hides the OAuth buttons and shows the progress view before starting the provider login. The
	 * listener then either runs the previous-login check with the provider's OAuthId and an empty
	 * password, or shows the provider error and restores the buttons.
	 */
	private void setOauthEvent(WSOAuthBand oAuthBand, final MemberModel.LoginType loginType) throws WSException {
		try {
			this.oauthBtnLayout.setVisibility(View.GONE);
			this.oauthProgress.setVisibility(View.VISIBLE);
			WSOAuthHandler.getInstanceOf().doOAuthLogin(oAuthBand, this, new WSOAuthCompleteListener() {
				@Override
				public void onComplete(WSOAuthData wsoAuthData) {
					try {
						if(wsoAuthData.success){
							// No progress dialog is created on this path; the activity's current
							// dialog field is passed as is and may be null, which both tasks check
							// before touching it.
							new PrevLoginCheckAsyncTask(wsoAuthData.OAuthId, "", LoginActivity.this.ringProgressDialog, LoginActivity.this, LoginActivity.this.mConnection, loginType).execute();
						} else {
							WSAlert.show(LoginActivity.this, wsoAuthData.error);
							LoginActivity.this.oauthBtnLayout.setVisibility(View.VISIBLE);
							LoginActivity.this.oauthProgress.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(e);
					} // try - catch
				} // onComplete()
			});
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Returns silently when validation fails; otherwise it copies both inputs into id and
	 * password, opens a progress dialog and starts the check task with LoginType WITHSEA. The
	 * dialog reference given to the task is later passed on to LoginAsyncTask, so both tasks close
	 * the same instance.
	 */
	private void login_process() throws WSException {
		try {

			// UI Validator
			if (! validation()) {
				return;
			} // end if

			this.id = ((WSEditText)findViewById(R.id.login_id)).getText().toString();
			this.password = ((WSEditText)findViewById(R.id.login_password)).getText().toString();

			this.ringProgressDialog = new WSProgressDialog().show(this, getResources().getString(R.string.msg_wait_for_a_minute), getResources().getString(R.string.msg_login_ing), true, 120 * 1000);
			new PrevLoginCheckAsyncTask(this.id, this.password, this.ringProgressDialog, this, this.mConnection, MemberModel.LoginType.WITHSEA).execute();
		} catch (Exception e) {
			throw new WSException(e);
		} // try - catch
	} // login_process()

	/**
	 * Validation 체크.
	 *
	 * @throws WSException
	 */
	private boolean validation() throws WSException {
		try {
			return this.validator.checkAll();
		} catch (Exception e) {
			throw new WSException(e);
		} // end catch
	} // validation()

	// 가입가능 여부 수신 리시버 등록.
	private void registReceiver() throws WSException {
		try {
			// The action string must match the one the availability result is broadcast with, or
			// onReceive never runs.
			registWSReceiver(this.registAvailabilityReceiver, new IntentFilter("com.mellevan.REGIST_AVAILABILITY_INTENT"));
		} catch (Exception e) {
			throw new WSException(e);
		} // end catch
	} // registReceiver()

	/**
	 * Posts prevLoginCheck and, from the loginResult in the reply, either starts LoginAsyncTask
	 * directly with socketDisconnect N or asks the user first and starts it with Y. The execute
	 * arguments are never read; every input comes through the constructor.
	 */
	private static class PrevLoginCheckAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Weak so that a pending task does not by itself keep the activity alive after the screen
		 * is gone.
		 */
		private WeakReference<LoginActivity> activity;
		private String id;
		private String password;
		private ProgressDialog ringProgressDialog;
		private WSSConnection mConnection;
		private MemberModel.LoginType loginType;

		PrevLoginCheckAsyncTask(String id, String password, ProgressDialog ringProgressDialog, LoginActivity activity, WSSConnection mConnection, MemberModel.LoginType loginType) {
			this.activity = new WeakReference<>(activity);
			this.id = id;
			this.password = password;
			this.ringProgressDialog = ringProgressDialog;
			this.mConnection = mConnection;
			this.loginType = loginType;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when building or sending the request throws; onPostExecute treats an
			// empty string as a failed connection.
			String response = "";

			try {
				WSWebServiceManager WSM = new WSWebServiceManager();
				// The work parameter names the server operation; the login request later repeats
				// these same id, password, loginType, appCode, device and machineKey values.
				WSM.addParam("work", "prevLoginCheck");
				WSM.addParam("id", this.id);
				WSM.addParam("password", this.password);
				WSM.addParam("loginType", this.loginType.toString());
				WSM.addParam("appCode", WSConfig.appCode);
				WSM.addParam("device", "Mobile");
				WSM.addParam("machineKey", WSUtil.getStatus(WSStatusTypeEnum.machineKey));

				response = WSM.requestWebService();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} // try - catch

			return response;
		} // doInBackground()

		@Override
		protected void onPostExecute(String result) {
			try {

				// An empty response means the request failed and was already logged. A message is
				// shown, the progress UI is closed and the OAuth buttons come back.
				if(StringUtils.isEmpty(result)) {
					WSAlert.show(this.activity.get(), R.string.msg_connection_server_not);
					if (this.ringProgressDialog != null) {
						this.ringProgressDialog.dismiss();
					}
					this.activity.get().oauthBtnLayout.setVisibility(View.VISIBLE);
					this.activity.get().oauthProgress.setVisibility(View.GONE);
					return;
				} // end if

				JSONObject jsonObj = new JSONObject(result);
				// Both values are read through JSONUtil.getBodyValue; appName is used only in the
				// prevLoginApp branch, where it replaces the #appname placeholder in title and
				// message.
				String loginResult = JSONUtil.getBodyValue(jsonObj, "loginResult");
				String appName = JSONUtil.getBodyValue(jsonObj, "appName");
				String title;
				String content;


				// Example: prevLogin selects the fixed prompt texts and prevLoginApp the texts
				// naming the other app; any other value skips the prompt and logs in with
				// socketDisconnect N, leaving the progress dialog open for LoginAsyncTask to
				// close.
				if(loginResult.equals("prevLoginApp")){
					title = this.activity.get().getResources().getString(R.string.title_login_prev_app).replace("#appname", appName);
					content = this.activity.get().getResources().getString(R.string.msg_login_prev_app).replace("#appname", appName);
				} else if(loginResult.equals("prevLogin")){
					title = this.activity.get().getResources().getString(R.string.title_login_prev);
					content = this.activity.get().getResources().getString(R.string.msg_login_prev);
				} else {
					new LoginAsyncTask(
							this.id
							, this.password
							, this.ringProgressDialog, this.activity.get()
							, this.mConnection
							, this.loginType
							, "N"
					).execute();
					return;
				}

				// The prompt reuses the alert_view layout, and the progress dialog stays open
				// behind it until the user picks a button.
				AlertDialog.Builder alert = new AlertDialog.Builder(this.activity.get(), R.style.AlertDialogStyle);
				// The literal "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
				View v = ((LayoutInflater )activity.get().getSystemService("layout_inflater")).inflate(R.layout.alert_view, null);
				TextView alert_title = (TextView) v.findViewById(R.id.alertTitle);
				TextView alert_content = (TextView) v.findViewById(R.id.alertContent);
				alert_title.setText(title);
				alert_content.setText(content);
				alert.setView(v);

				alert.setPositiveButton(this.activity.get().getResources().getString(R.string.menu_item_confirm)
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Confirming repeats the login with socketDisconnect Y,
									// reusing the id, password, dialog, connection and login type
									// this task captured.
									new LoginAsyncTask(PrevLoginCheckAsyncTask.this.id, PrevLoginCheckAsyncTask.this.password, PrevLoginCheckAsyncTask.this.ringProgressDialog, (LoginActivity) PrevLoginCheckAsyncTask.this.activity.get()
											, PrevLoginCheckAsyncTask.this.mConnection
											, PrevLoginCheckAsyncTask.this.loginType
											, "Y"
									).execute();
								} catch(Exception e){
									WSUtil.saveExceptionInfo(new WSException(e));
								}
							}
						});
				alert.setNegativeButton(this.activity.get().getResources().getString(R.string.menu_item_cancel)
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel closes the progress dialog and brings the OAuth buttons
								// back.
								if (PrevLoginCheckAsyncTask.this.ringProgressDialog != null) {
									PrevLoginCheckAsyncTask.this.ringProgressDialog.setMessage("end");
									PrevLoginCheckAsyncTask.this.ringProgressDialog.dismiss();
								}
								PrevLoginCheckAsyncTask.this.activity.get().oauthBtnLayout.setVisibility(View.VISIBLE);
								PrevLoginCheckAsyncTask.this.activity.get().oauthProgress.setVisibility(View.GONE);
							}
						});
				// The dialog is shown first and the shown instance is then passed to
				// AlertDialogCustomUtil for its button styling.
				AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}

		private String responseWebService(String response) throws WSException {

			try {

				WSUtil.saveLog("responseWebService", "!");

				JSONObject jsonObj = new JSONObject(response);

				String result = JSONUtil.getBodyValue(jsonObj, "loginResult");

				return result;
			} catch (Exception e) {
				throw new WSException(e);
			}
		} // end responseWebService
	}

	/**
	 * Posts the login request, and on an ok result stores the account locally inside
	 * doInBackground through loginReceive before onPostExecute switches screens. Progress strings
	 * published while importing counsel messages appear in the shared dialog. The class is public,
	 * but its constructor is package-private.
	 */
	public static class LoginAsyncTask extends AsyncTask<Void, String, String>{

		private String id, password;
		private ProgressDialog ringProgressDialog;
		private final WeakReference<LoginActivity> loginActivity;
		private WSSConnection mConnection;
		private MemberModel.LoginType loginType;
		/**
		 * Y or N as chosen by PrevLoginCheckAsyncTask; Y is sent only after the user confirmed the
		 * earlier-login prompt.
		 */
		private String socketDisconnect;
		/**
		 * Fixed once at construction in local time with pattern yyyy-MM-dd HH:mm:ss, where HH is
		 * the 24-hour field, so 3 PM is written 15; the same string is sent in the request and
		 * stored as loginTime status on success.
		 */
		private String loginTime;

		LoginAsyncTask(String id, String password, ProgressDialog ringProgressDialog, LoginActivity loginActivity, WSSConnection mConnection, MemberModel.LoginType loginType, String socketDisconnect) {
			this.id = id;
			this.password = password;
			this.ringProgressDialog = ringProgressDialog;
			this.loginActivity = new WeakReference<>(loginActivity);
			this.mConnection = mConnection;
			this.loginType = loginType;
			this.socketDisconnect = socketDisconnect;

			Date date = new Date();
			this.loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		}

		@Override
		protected String doInBackground(Void... param) {

			// Stays empty when the request throws, and an empty result matches no case in
			// onPostExecute, so the user sees no message there; the dialog is closed and the
			// buttons come back.
			String ret = "";

			try {
				// Background Login Connect

                String response = "";
                WSWebServiceManager WSM = new WSWebServiceManager();
                // Same fields as the check request, plus socketDisconnect and loginTime.
                WSM.addParam("work", "login");
                WSM.addParam("id", this.id);
                WSM.addParam("password", this.password);
                WSM.addParam("loginType", this.loginType.toString());
                WSM.addParam("appCode", WSConfig.appCode);
                WSM.addParam("device", "Mobile");
                WSM.addParam("socketDisconnect", this.socketDisconnect);
                WSM.addParam("machineKey", WSUtil.getStatus(WSStatusTypeEnum.machineKey));
                WSM.addParam("loginTime", this.loginTime);

                response = WSM.requestWebService();

                // loginReceive parses and stores on this background thread, so the database and
                // preference writes it completes come before onPostExecute starts InitActivity.
                ret = loginReceive(response, loginType);

			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} // end catch

			return ret;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress text arrives from makeOldCounselMessage through publishProgress.
			// ringProgressDialog may be null here, since an OAuth login passes the
			// activity's field, which may never have been set.
			if (this.ringProgressDialog != null) {
				this.ringProgressDialog.setMessage(progress[0]);
			}
		}

		/**
		 * 로그인 결과에 따라 다음 화면으로 이동하거나 안내 메시지를 띄운다.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {
				//  AsyncTask 종료 시 실행

				if(result.equals("ok")) {

					// On ok the next screen is started first, then the keyboard is hidden through
					// the login button's window token and the dialog is closed; finish() at the
					// end removes this screen from the back stack.
					Intent i = new Intent(this.loginActivity.get(), InitActivity.class);
					this.loginActivity.get().startActivity(i);
					InputMethodManager imm = (InputMethodManager)this.loginActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);

					if(imm != null) { imm.hideSoftInputFromWindow(this.loginActivity.get().findViewById(R.id.login_btn).getWindowToken(), 0); }

					if (this.ringProgressDialog != null) {
						this.ringProgressDialog.setMessage("end");
						this.ringProgressDialog.dismiss();
					} // end if
					this.loginActivity.get().finish();
				} else {
					if(this.ringProgressDialog != null) {
						this.ringProgressDialog.dismiss();
					}
					// A result with no case here, including the empty string from a failed
					// request, shows no message; the buttons are still restored below.
					switch (result) {
						case "wrongPassword":
							WSAlert.show(this.loginActivity.get(), R.string.msg_failed_on_login);
							break;
						case "loginVessel":
							WSAlert.show(this.loginActivity.get(), R.string.msg_login_on_continental);
							break;
						case "noId":
							WSAlert.show(this.loginActivity.get(), R.string.msg_not_exist_id);
							break;
						case "exitMember":
							WSAlert.show(this.loginActivity.get(), R.string.msg_exit_member_id);
							break;
						case "noSocialAccount":
							AlertDialog.Builder alert = new AlertDialog.Builder(this.loginActivity.get(), R.style.AlertDialogStyle);
							View v = this.loginActivity.get().getLayoutInflater().inflate(R.layout.alert_view, null);
							TextView alert_title = (TextView) v.findViewById(R.id.alertTitle);
							TextView alert_content = (TextView) v.findViewById(R.id.alertContent);
							alert_title.setText(R.string.label_withsea_notice);
							String msgToRegist = this.loginActivity.get().getString(R.string.msg_to_regist);
							// msg_to_regist is a format string whose placeholder receives the
							// loginType's toString value.
							alert_content.setText(String.format(msgToRegist, this.loginType.toString()));
							alert.setView(v);
							// Yes opens the registration agreement screen on top of this login
							// screen, which stays open underneath.
							alert.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										Intent itnt = new Intent(LoginAsyncTask.this.loginActivity.get(), RegistAgreementActivity.class);
										LoginAsyncTask.this.loginActivity.get().startActivity(itnt);
										dialog.dismiss();

									} catch (Exception e) {
										WSUtil.saveExceptionInfo(new WSException(e));
									}
								}
							});
							alert.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();

									} catch (Exception e) {
										WSUtil.saveExceptionInfo(new WSException(e));
									}
								}
							});
							AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
							break;
					}
					// Restores the OAuth buttons after every non-ok result, including when the
					// login was started from the ID/password form.
					this.loginActivity.get().oauthBtnLayout.setVisibility(View.VISIBLE);
					this.loginActivity.get().oauthProgress.setVisibility(View.GONE);
				} // end if - else
			} catch (Exception e) {
				// 에러처리
				WSUtil.saveExceptionInfo(e);
			} // end catch
		}

		/**
		 * Reads the body object of the reply. Every field read with getString is required;
		 * serverTime, email and photo are optional and default to empty. A missing required field
		 * throws, the exception is logged, and whatever loginResult had been read by then is
		 * returned.
		 */
		private String loginReceive(String json, MemberModel.LoginType loginType) {
			String result = "";

			try {

				JSONObject jobj = new JSONObject(json);
				jobj = jobj.getJSONObject("body");

				String id = jobj.getString("userID");
				String token = jobj.getString("token");
				String accountSeq = jobj.getString("accountSeq");
				result = jobj.getString("loginResult");
				String name = jobj.getString("name");
				String phone = jobj.getString("phone");
				String phone_nation = jobj.getString("phone_nation");
				String profileMessage = jobj.getString("profilemessage");
				String language = jobj.getString("language");
				String birth = jobj.getString("birth");
				jobj.getString("gender");
				String accountName = jobj.getString("accountName");
                String serverTime = "";
                if(jobj.has("serverTime")) {
                    serverTime = jobj.getString("serverTime");
                } // end if

				String email = "";
				if(jobj.has("email")){
					email = jobj.getString("email");
				} // end if


				String gender = jobj.getString("gender");

				String emailCertification = jobj.getString("emailCertification");
				String phoneCertification = jobj.getString("phoneCertification");

				String prevBuyYN = jobj.getString("prevBuyYN");

				String agentCode = jobj.getString("agentCode");

				String photo = "";
				if(jobj.has("photo")) {
					photo = jobj.getString("photo");
				} // end if

				// Nothing is stored unless loginResult is ok; other results are only returned for
				// onPostExecute to turn into messages.
				if (result.equals("ok")) {

					// This is the same loginTime value that was sent in the request.
					WSUtil.setStatus(WSStatusTypeEnum.loginTime, this.loginTime);

					// 최종 수신 동기화 중에 수신된 체크
					WSUtil.setLastSyncDateTime(serverTime);

					// member table input
					MemberModel memberModel = MemberModel.getMemberInfoBySeq(accountSeq);
					// A member row is inserted only when none exists locally for this accountSeq;
					// an existing row is kept unchanged, while the preference values further down
					// are rewritten on every successful login.
					if(StringUtils.isEmpty(memberModel.getACCOUNTSEQ())){
						memberModel.setACCOUNTSEQ(accountSeq);
						memberModel.setID(id);
						memberModel.setLANGUAGE(language);
						memberModel.setNAME(name);
						memberModel.setPHONE(phone);
						memberModel.setPHONE_NATION(phone_nation);
						memberModel.setPROFILEMESSAGE(profileMessage);
						memberModel.setLANGUAGE(language);
						memberModel.setBIRTH(birth);
						memberModel.setGENDER(gender);
						memberModel.setACCOUNTNAME(accountName);
						memberModel.setPHOTO(photo);
						memberModel.setEMAIL(email);
						memberModel.setLOGINTYPE(loginType);
						memberModel.setEMAIL_CERT_YN(emailCertification);
						memberModel.setPHONE_CERT_YN(phoneCertification);
						MemberModel.inputMember(memberModel);
					}

					// 프로필 사진 유무에 따라
					if(!photo.isEmpty()) {
						WSUtil.setStatus(WSStatusTypeEnum.photo, "Y");
					} else {
						WSUtil.setStatus(WSStatusTypeEnum.photo, "N");
					}

					// preference data set
					WSStatusTypeEnum[] keys = new WSStatusTypeEnum[]{
							WSStatusTypeEnum.token
							, WSStatusTypeEnum.accountSeq
							, WSStatusTypeEnum.name
							, WSStatusTypeEnum.userid
							, WSStatusTypeEnum.email
							, WSStatusTypeEnum.loginType
					};

					String[] values = new String[]{
							token
							, accountSeq
							, name
							, id
							, email
							, loginType.toString()
					};

					// keys and values are parallel arrays where index n of one pairs with index n
					// of the other, so both must be edited together.
					WSUtil.setStatus(keys, values);

					// isCertification is only ever set to Y here; when neither certification is Y,
					// the value stored before is kept.
					if((!emailCertification.isEmpty() && emailCertification.equals("Y")) || (!phoneCertification.isEmpty() && phoneCertification.equals("Y"))) {
						WSUtil.setStatus(WSStatusTypeEnum.isCertification, "Y");
					} // end if

					// vessel data to db
					String vesselData = jobj.getString("VesselData");
					// VesselData arrives as a string holding a JSON array, so it is parsed a
					// second time; every element needs vesselName and pik.
					JSONArray jObject = new JSONArray(vesselData);
					ArrayList<UsageVesselModel> vessList = new ArrayList<UsageVesselModel>();

					for (int idx = 0; idx < jObject.length(); idx++) {

						UsageVesselModel uvm = new UsageVesselModel();

						String vesselName = ((JSONObject) jObject.get(idx)).getString("vesselName");
						String pik = ((JSONObject) jObject.get(idx)).getString("pik");
						uvm.setVESSELNAME(vesselName);
						uvm.setPIK(pik);
						vessList.add(uvm);
					}// end for

					// Inserts start only after the whole array has parsed, so a malformed element
					// stops the import before any vessel row is written.
					for (int i = 0; i < vessList.size(); i++) {
						UsageVesselModel uvm = new UsageVesselModel();
						uvm.setVESSELNAME(vessList.get(i).getVESSELNAME());
						uvm.setPIK(vessList.get(i).getPIK());

						UsageVesselModel.inputVessel(uvm);
					} // end for

					// msgMaxSeq feeds both the local message auto-increment and the number pool
					// built in makeOldCounselMessage.
					String maxSeq = jobj.getString("msgMaxSeq");

					WithTalkModel.setAutoIncrement(maxSeq);

					makeOldCounselMessage(maxSeq, jobj.getJSONArray("oldCounselMessageList"));

					// 이전 상담사 정보 처리
					new WSSOldCounselorInfoBroadCast(jobj.getJSONArray("counselorList")).doProcess();

					// An exception from billing, messages or counselor processing skips every
					// later step, including agentCode, prevBuyYN, language and the connection
					// refresh.
					makePrevBilling(jobj.getJSONObject("billingPrevData"));

					WSUtil.setStatus(WSStatusTypeEnum.agentCode, agentCode);
					WSUtil.setStatus(WSStatusTypeEnum.prevBuyYN, prevBuyYN);

					// 무료서비스 리턴값이 있다면
					if(!jobj.isNull("freeService")) {
						makePrevFreeService(jobj.getJSONObject("freeService"));
					} // end if

					// Language, push-token refresh and connection refresh come last, after all
					// local data for the account has been stored.
					WSUtil.setLanguage(language);

					// 성공.
					// Push Register
					new WSFirebaseInstanceIDService().onTokenRefresh();
					// 로그인 소켓 접속
					this.mConnection.refreshConnection();
				} // end if
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} // end catch

			// If an exception occurs after loginResult was read, that value is still returned, so
			// ok can reach onPostExecute even though some later storage steps did not run.
			return result;
		}

		/**
		 * Imports counsel messages. It creates a room whenever the room changes from the previous
		 * message and adds a date separator (type 04) whenever the room or the calendar day
		 * changes. All models are then inserted in list order. Messages from other senders get
		 * local MSGSEQ values taken in order from a pool of numbers that ends just below maxSeq;
		 * the account's own messages keep their server msgSeq.
		 */
		void makeOldCounselMessage(String maxSeq, JSONArray jArr) throws WSException {
			try {

				// A null or empty maxSeq or an empty array imports nothing; a non-numeric maxSeq
				// makes parseInt throw, and the exception is wrapped in WSException.
				if(maxSeq == null || maxSeq.equals("") || jArr.length() == 0) {
					return;
				} // end if

				String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

				int maxSeqInt = Integer.parseInt(maxSeq);
				// Each message and each date separator not sent by the account draws one number,
				// which is at most two per message, hence the factor of two.
				int startIdx = maxSeqInt - (jArr.length() * 2);

				startIdx = (startIdx < 0 ? 0 : startIdx); // 마이너스 체크

				ArrayList<WithTalkModel> modelList = new ArrayList<>();
				ArrayList<String> idxList = new ArrayList<>();

				// Two slots per message from startIdx: "80".."99" for maxSeq 100 and 10 messages,
				// "0".."19" when the start was clamped (maxSeq 0 for a counselor yet to send one).
				for (int i = 0; i < jArr.length() * 2; i++) {
					// Numbers are stored as strings so that idxList.remove with the String msgSeq
					// removes by value, not by index.
					idxList.add(((startIdx + i)) + "");
				} // end for

				WithTalkModel rwtm = null, bwtm = null, dateWtm = null;
				int jarrLength = jArr.length();
				for (int i = 0; i < jarrLength; i++) {

					// For the third of ten messages, --c-- becomes 3 and --t-- becomes 10;
					// publishProgress hands the text to onProgressUpdate on the UI thread.
					String msg = this.loginActivity.get().getString(R.string.msg_counsel_old_message_receive);
					msg = msg.replace("--c--", "" + (i + 1));
					msg = msg.replace("--t--", "" + jarrLength);

					publishProgress(msg);

					JSONObject jObj = jArr.getJSONObject(i);

					String isFile = jObj.getString("isFile");
					String fileKind = jObj.getString("fileKind");
					String serverStatus = jObj.getString("status");

					// 방이름
					String senderName = jObj.getString("senderName");
					String originSenderName = jObj.getString("originSenderName");
					// Example: senderName A with originSenderName B gives "A - B", and an empty
					// originSenderName leaves just A.
					String roomName = (originSenderName.isEmpty() ? senderName : senderName + " - " + originSenderName);

					WithTalkModel wtm = new WithTalkModel();

					wtm.setCLIENTMSGSEQ(jObj.getString("msgSeq"));
					wtm.setFILEKIND(fileKind);
					wtm.setFILENAME(jObj.getString("fileName"));
					wtm.setISFILE(isFile);
					wtm.setISSYSTEM("N");
					wtm.setLATITUDE(jObj.getString("latitude"));
					wtm.setLONGITUDE(jObj.getString("longitude"));
					wtm.setMSGBODY(jObj.getString("msgBody"));
					wtm.setMSGSEQ(jObj.getString("msgSeq"));
					// 파일 종류에 따른 메시지 타입
					if ("Y".equals(isFile)) {
						// File kinds other than these four get no MSGTYPE here; messages that are
						// not files are type 00.
						switch (fileKind) {
							case "WFTC_A":
								wtm.setMSGTYPE("05");
								break;
							case "WFTG_B":
								wtm.setMSGTYPE("05");
								break;
							case "WFVF":
								wtm.setMSGTYPE("14");
								break;
							case "WFMD":
								wtm.setMSGTYPE("15");
								break;
						}// end switch
					} else {
						wtm.setMSGTYPE("00");
					}

					wtm.setROOMSEQ(jObj.getString("roomSeq"));
					wtm.setSENDDATE(jObj.getString("sendDate"));
					wtm.setSENDERSEQ(jObj.getString("senderSeq"));
					wtm.setSENDMSGSEQ(jObj.getString("msgSeq"));
					wtm.setSENDPLACE(jObj.getString("sendPlace"));
					wtm.setSERVERSTATUS(serverStatus);

					// Own messages get SENDSTATUS 2 and ISVIEW Y. For others, server status 00 or
					// 01 gives ISVIEW N with SENDSTATUS 4, and 02 or 03 gives ISVIEW Y with
					// SENDSTATUS 6; any other status sets neither field.
					if (wtm.getSENDERSEQ().equals(accountSeq)) {
						wtm.setSENDSTATUS("2");
						wtm.setISVIEW("Y");
					} else {
						if (serverStatus.equals("00") || serverStatus.equals("01")) {
							wtm.setISVIEW("N");
							wtm.setSENDSTATUS("4");
						} else if (serverStatus.equals("03") || serverStatus.equals("02")) {
							wtm.setISVIEW("Y");
							wtm.setSENDSTATUS("6");
						} // end else - if
					}

					// The removal only takes effect when this msgSeq falls inside the reserved
					// range; otherwise it removes nothing.
					if (wtm.getSENDERSEQ().equals(accountSeq)) {
						// 내가 보낸 메세지는 지운다.
						idxList.remove(jObj.getString("msgSeq"));
					} // end if

					modelList.add(wtm); // 추후 처리.

					// 방이 바뀌었을때
					if (bwtm != null && !wtm.getROOMSEQ().equals(bwtm.getROOMSEQ())) bwtm = null;
					// 방 바뀔때 방 생성
					if (bwtm == null) {

						// A room is detected only by comparing with the previous message, so a
						// room that reappears after another room is passed to createRoom again.
						// The partner is the receiver when the account sent the message and the
						// sender otherwise, and the room is created with type C and then renamed
						// to roomName.
						String fSeq;

						if (wtm.getSENDERSEQ().equals(accountSeq))
							fSeq = jObj.getString("receiveSeq");
						else
							fSeq = wtm.getSENDERSEQ();

						ArrayList<String> fList = new ArrayList<>();
						fList.add(fSeq);
						WithTalkRoomModel.createRoom(accountSeq, fList, wtm.getROOMSEQ(), "C", "Y");
						WithTalkRoomModel.changeName(wtm.getROOMSEQ(), roomName);
					} // end if

					// 방 바뀔때, 날짜 바뀔때 날짜 메시지 추가
					if (bwtm == null || !(bwtm.getSENDDATE().substring(0, 10).equals(wtm.getSENDDATE().substring(0, 10)))) {
						// Dates are compared on the first 10 characters of SENDDATE. The separator
						// is appended after the message that triggered it, so it follows that
						// message in insertion order and in pool numbering; its own SENDDATE is
						// set to midnight of that day.
						dateWtm = new WithTalkModel();
						dateWtm.setROOMSEQ(wtm.getROOMSEQ());
						dateWtm.setSENDERSEQ("");
						dateWtm.setSENDMSGSEQ("");
						dateWtm.setISVIEW("Y");
						dateWtm.setMSGBODY(WSUtil.getDateStr(wtm.getSENDDATE()));
						dateWtm.setMSGTYPE("04");
						dateWtm.setISSYSTEM("Y");
						dateWtm.setSENDDATE(WSUtil.getDateStr(wtm.getSENDDATE()) + " 00:00:00.000");
						dateWtm.setSENDPLACE(wtm.getSENDPLACE());
						dateWtm.setISFILE("N");
						dateWtm.setSENDSTATUS("2");
						dateWtm.setLATITUDE(wtm.getLATITUDE());
						dateWtm.setLONGITUDE(wtm.getLONGITUDE());
						dateWtm.setLOCALSERVERDATE(wtm.getLOCALSERVERDATE());

						modelList.add(dateWtm);
					} // end if

					bwtm = wtm;
				} // end for

				// Second pass: each model whose sender is not the account takes the lowest
				// remaining pool number. Separators draw too, because their empty SENDERSEQ
				// differs from accountSeq.
				int modelListSize = modelList.size();
				for (int i = 0; i < modelListSize; i++) {

					String msg = this.loginActivity.get().getString(R.string.msg_counsel_old_message_receive_db);
					msg = msg.replace("--c--", "" + (i + 1));
					msg = msg.replace("--t--", "" + (modelListSize));

					publishProgress(msg);

					rwtm = modelList.get(i);

					if (!rwtm.getSENDERSEQ().equals(accountSeq)) {
						// idxList.get(0) 가 인덱스 번호.
						rwtm.setMSGSEQ(idxList.get(0));
						// 사용한 리스트는 지운다.
						idxList.remove(0);
					} // end if

					// insertDatabaseWithSeq receives the MSGSEQ chosen above, and the file row
					// below reuses the same MSGSEQ and ROOMSEQ to link to the message.
					WithTalkModel.insertDatabaseWithSeq(rwtm);

					// file data insert
					if(rwtm.getISFILE().equals("Y")) {
						WithTalkFileModel wtfm = new WithTalkFileModel();
						wtfm.setFILEKIND(rwtm.getFILEKIND());
						wtfm.setFILENAME(rwtm.getFILENAME());
						wtfm.setMSGSEQ(rwtm.getMSGSEQ());
						wtfm.setROOMSEQ(rwtm.getROOMSEQ());
						WithTalkFileModel.insertDatabase(wtfm);
					} // end if
				} // end for
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		/**
		 * Any failure from WSUtil.makePrevBilling becomes a WSException, which loginReceive
		 * catches and logs, ending the remaining ok steps.
		 */
		void makePrevBilling(JSONObject jObj) throws WSException {
			try {
				WSUtil.makePrevBilling(jObj);
			} catch (Exception e) {
				throw new WSException(e);
			}
		} // makePrevBilling()

		/**
		 * Returns early for a null object. Otherwise Gson maps the JSON keys onto FreeServicesData
		 * fields, and the result is processed by FreeServicesBroadcast; any failure is rethrown as
		 * WSException to loginReceive.
		 */
		void makePrevFreeService(JSONObject jobj) throws WSException {

			if(jobj == null) {
				return;
			}

			try {
				FreeServicesData fsd = new Gson().fromJson(jobj.toString(), FreeServicesData.class);
				new FreeServicesBroadcast(fsd, null, true).doProcess();
			} catch (Exception e) {
				throw new WSException(e);
			} // end catch
		} // makePrevFreeService()

	}

}
