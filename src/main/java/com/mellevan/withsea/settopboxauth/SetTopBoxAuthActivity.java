/*
 * Registers a vessel with a set-top box through a single line-based Ipport socket. onCreate builds
 * that socket and registers four local broadcast receivers. The user first taps the connection
 * button. On a positive connection reply, the activity requests the company and satellite code
 * lists, which fill the two selection dialogs. The user must then pass an IMO duplicate check,
 * which sets the static isDupChecked flag. Only then is a validated info message sent; a reply
 * with a non-empty vCode marks the box as authenticated and opens GateWayActivity. doAfter, the
 * AfterSocketDisconnected callback, puts the screen back into the connection-failure state.
 */
package com.mellevan.withsea.settopboxauth;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.GateWayActivity;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.settopboxauth.WSPrtclSetTopBoxAuth;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.socketlistener.SetTopBoxAuthSocketEventListener;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import teltetix.Ipport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetTopBoxAuthActivity extends WSAppCompatActivity implements
		View.OnClickListener, AfterSocketDisconnected
{
	/**
	 * The one connection every request on this screen goes through; it stays null until
	 * WSSetTopBoxAuthSoketHandler.init runs, and onDestroy sets it disconnected.
	 */
	Ipport setTopBoxAuthIp;
	private SetTopBoxAuthSocketEventListener listener;

	private Button sendBtn, conectionBtn, dupCheckBtn;
	private TextView smCompany, vslInmarsetType, conectionTxt, infoMsg;
	private EditText vslCode, vslName, callSign, imoNo, shipOwner, vslType,
			vslNationality, vslPIK, gateWayIP, idpPort;
	private LinearLayout m2mLayout, infoLayout;

	private ScrollView scrollView;

	/**
	 * Holds whichever selection list was opened last; both selection dialogs write to this same
	 * field.
	 */
	ListView convertListView;

	/**
	 * Replaced wholesale by setTopBoxAuthCodeResponseReceiver; until that reply arrives, the
	 * company dialog shows an empty list.
	 */
	private ArrayList<WSCode> vndCodeList = new ArrayList<WSCode>();
	/**
	 * Position in vndCodeList of the chosen company, or -1 when none is chosen; the info messenger
	 * then sends empty cCode and cName.
	 */
	private int smCompanyIdx = -1;

	private ArrayList<WSCode> inmarsetCodeList = new ArrayList<WSCode>();
	/**
	 * Position in inmarsetCodeList of the chosen satellite type, or -1 when none is chosen; the
	 * info messenger then sends an empty inmarsatType.
	 */
	private int vslInmarsetTypeCodeIdx = -1;

	/**
	 * Every receiver passed to registWSReceiver, kept so onDestroy can unregister each one from
	 * LocalBroadcastManager.
	 */
	private List<BroadcastReceiver> receiverBox = new ArrayList<BroadcastReceiver>();

	/**
	 * The most recently opened progress dialog; response receivers and doAfter dismiss it when a
	 * reply or disconnect arrives.
	 */
	protected ProgressDialog ringProgressDialog;

	/**
	 * Static, so its value outlives this instance and is shared by any other instance of the
	 * activity.
	 */
	public static boolean isDupChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cleared on every creation because a static value from an earlier screen would otherwise
		// let send skip the duplicate check.
		isDupChecked = false;
		try
		{
			setContentView(R.layout.settopbox_auth_activity);
			setTitle(getString(R.string.title_settopbox_auth));
			// The socket is built before the views are bound; its listener receives this activity
			// so it can call doAfter.
			WSSetTopBoxAuthSoketHandler wssh = new WSSetTopBoxAuthSoketHandler();
			wssh.init();
			setView();
			setEvent();

			// Each receiver goes through registWSReceiver so that it is recorded in receiverBox;
			// any failure jumps to the catch and skips the remaining registrations.
			registWSReceiver(
					setTopBoxAuthConectionResponseReceiver,
					new IntentFilter(
							"com.mellevan.SETTOPBOX_AUTH_INTENT_CONECTION_RESPONSE_INTENT"));

			registWSReceiver(
					setTopBoxAuthCodeResponseReceiver,
					new IntentFilter(
							"com.mellevan.SETTOPBOX_AUTH_INTENT_CODE_RESPONSE_INTENT"));

			registWSReceiver(
					setTopBoxAuthIMODupCheckResponseReceiver,
					new IntentFilter(
							"com.mellevan.SETTOPBOX_AUTH_INTENT_IMODUPCHECK_RESPONSE_INTENT"));

			registWSReceiver(
					setTopBoxAuthInfoResponseReceiver,
					new IntentFilter(
							"com.mellevan.SETTOPBOX_AUTH_INTENT_INFO_RESPONSE_INTENT"));
		}
		catch (Exception e)
		{
			// A failure here is only logged, so the activity can stay open with some views or
			// receivers unset.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Unregisters each receiver before the list is cleared, so no reply can reach views of
			// a destroyed activity.
			LocalBroadcastManager lbcm = LocalBroadcastManager
					.getInstance(SetTopBoxAuthActivity.this);
			for (BroadcastReceiver br : receiverBox)
			{
				lbcm.unregisterReceiver(br);
			}
			receiverBox.clear();
			// Closes the socket this screen opened; the null check covers an init that never ran.
			if (setTopBoxAuthIp != null)
			{
				setTopBoxAuthIp.setConnected(false);
			}
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_top_box_auth, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setView()
	{
		try
		{
			sendBtn = (Button) findViewById(R.id.sendBtn);
			smCompany = (TextView) findViewById(R.id.smCompany);
			vslInmarsetType = (TextView) findViewById(R.id.vslInmarsetType);
			vslCode = (EditText) findViewById(R.id.vslCode);
			vslCode = (EditText) findViewById(R.id.vslCode);
			vslName = (EditText) findViewById(R.id.vslName);
			callSign = (EditText) findViewById(R.id.callSign);
			imoNo = (EditText) findViewById(R.id.imoNo);
			shipOwner = (EditText) findViewById(R.id.shipOwner);
			vslType = (EditText) findViewById(R.id.vslType);
			vslNationality = (EditText) findViewById(R.id.vslNationality);
			vslPIK = (EditText) findViewById(R.id.vslPIK);
			gateWayIP = (EditText) findViewById(R.id.gateWayIP);
			idpPort = (EditText) findViewById(R.id.idpPort);
			m2mLayout = (LinearLayout) findViewById(R.id.m2mLayout);
			conectionBtn = (Button) findViewById(R.id.conectionBtn);
			conectionTxt = (TextView) findViewById(R.id.conectionTxt);
			infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
			infoMsg = (TextView) findViewById(R.id.infoMsg);
			scrollView = (ScrollView) findViewById(R.id.scrollView);
			dupCheckBtn = (Button) findViewById(R.id.dupCheckBtn);
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	private void setEvent()
	{
		sendBtn.setOnClickListener(this);
		conectionBtn.setOnClickListener(this);
		smCompany.setOnClickListener(this);
		vslInmarsetType.setOnClickListener(this);
		dupCheckBtn.setOnClickListener(this);
		
		
		// One watcher per field; only imoNo uses the imoCheck rule, and idpPort gets no watcher.
		setWatcher(vslCode, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(vslName, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(callSign, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(imoNo, VesselInfoTextWatcher.VALIDTYPE.imoCheck);
		setWatcher(shipOwner, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(vslType, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(vslNationality, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(vslPIK, VesselInfoTextWatcher.VALIDTYPE.normal);
		setWatcher(gateWayIP, VesselInfoTextWatcher.VALIDTYPE.normal);
	}

	private void setWatcher(EditText textView, VesselInfoTextWatcher.VALIDTYPE validType)
	{
		// A new watcher is made for every field, so watchers share no state beyond the activity
		// passed in.
		VesselInfoTextWatcher vesselInfoTextWatcher = new VesselInfoTextWatcher(
				this, validType);
		textView.addTextChangedListener(vesselInfoTextWatcher);
	}

	/**
	 * Creates the Ipport connection used by every request on this screen. Any failure while
	 * configuring or connecting is logged here; callers check isConnected() before sending.
	 */
	public class WSSetTopBoxAuthSoketHandler
	{
		/**
		 * Builds the code-request message first and hands it, with the socket and this activity,
		 * to the listener. The listener is attached and host, port, EOL and line length are set
		 * before setConnected(true), so connection events reach it. The remote host comes from the
		 * stored c_ip status and the port from WSConfig.setTopBoxAuthPort.
		 */
		public void init()
		{
			// set socket header , data
			WSSData data = new WSSData();
			WSSetTopBoxAuthCodeMessengerer wsacm = new WSSetTopBoxAuthCodeMessengerer();
			JSONObject serverjson = wsacm.work(data);

			// create socket
			setTopBoxAuthIp = new Ipport();
			listener = new SetTopBoxAuthSocketEventListener(setTopBoxAuthIp,
					serverjson, getApplicationContext(),
					SetTopBoxAuthActivity.this);
			try
			{
				// configure socket and add event listener
				setTopBoxAuthIp.setLinger(false);
				setTopBoxAuthIp.setSSLStartMode(3);
				setTopBoxAuthIp.setTimeout(60); // 60secends
				setTopBoxAuthIp.addIpportEventListener(listener);
				setTopBoxAuthIp
						.setRuntimeLicense("YOUR_TELTETIX_RUNTIME_LICENSE");
				String c_ip = WSUtil.getStatus(WSStatusTypeEnum.c_ip);
				setTopBoxAuthIp.setRemoteHost(c_ip);
				setTopBoxAuthIp.setRemotePort(WSConfig.setTopBoxAuthPort);
				// Lines sent with sendLine and lines received are split on a single newline, so
				// each JSON message must stay on one line.
				setTopBoxAuthIp.setEOL("\n");
				// Sets the MaxLineLength config value to 65536.
				setTopBoxAuthIp.config("MaxLineLength=65536");
				setTopBoxAuthIp.setConnected(true);
			}
			catch (Exception e)
			{
				// If configuring or connecting throws, the socket stays unconnected, so the
				// isConnected checks in onClick skip sending.
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}

	}

	/**
	 * Builds a header-only message with work set to setTopBoxAuthCodeRequest; the WSSData argument
	 * is not read, and a failure inside the maker returns null.
	 */
	public class WSSetTopBoxAuthCodeMessengerer implements WSSMessenger
	{
		@Override
		public JSONObject work(WSSData wssd)
		{
			JSONObject retjson = null;
			try
			{
				retjson = new JSONObject();
				WSSMessgeMaker maker = new WSSMessgeMaker();
				maker.setHeader("work", "setTopBoxAuthCodeRequest");
				retjson = maker.getMESSAGE(WSPrtclHeader.class, null);
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return retjson; // send server
		}

	}

	/**
	 * Same as the code messenger, but with work set to setTopBoxAuthConectionRequest.
	 */
	public class WSSetTopBoxAuthConectionMessengerer implements WSSMessenger
	{
		@Override
		public JSONObject work(WSSData wssd)
		{
			JSONObject retjson = null;
			try
			{
				retjson = new JSONObject();
				WSSMessgeMaker maker = new WSSMessgeMaker();
				maker.setHeader("work", "setTopBoxAuthConectionRequest");
				retjson = maker.getMESSAGE(WSPrtclHeader.class, null);
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return retjson; // send server
		}

	}

	/**
	 * Reads imoNo without trimming or uppercasing, unlike the info messenger, so the value is sent
	 * as it was typed.
	 */
	public class WSSetTopBoxAuthIMODupCheckMessenger implements WSSMessenger
	{
		@Override
		public JSONObject work(WSSData wssd)
		{
			JSONObject retjson = null;
			try
			{
				String strIMO = imoNo.getText().toString();

				// Only an exactly empty field is rejected; a value of spaces is still sent. On
				// rejection it closes the progress dialog that onClick opened and returns null.
				if (!strIMO.equals(""))
				{
					retjson = new JSONObject();
					WSSMessgeMaker maker = new WSSMessgeMaker();
					maker.setHeader("work", "setTopBoxAuthIMODupCheckRequest");
					maker.setBody("imoNo", strIMO);
					retjson = maker.getMESSAGE(WSPrtclHeader.class,
							WSPrtclSetTopBoxAuth.class);

				}
				else
				{
					ringProgressDialog.dismiss();
					WSAlert.show(SetTopBoxAuthActivity.this,
							R.string.msg_settopbox_imo_check);
				}
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return retjson; // send server
		}

	}

	/**
	 * isValidation becomes true only when the full message is built; onClick must call work before
	 * GetValidation, because the flag starts false.
	 */
	public class WSSetTopBoxAuthInfoMessengerer implements WSSMessenger
	{
		private boolean isValidation = false;

		public boolean GetValidation()
		{
			return isValidation;
		}

		@Override
		public JSONObject work(WSSData wssd)
		{
			JSONObject retjson = null;
			try
			{
				String strVslCode = vslCode.getText().toString().trim();
				String strVslName = vslName.getText().toString().trim();
				String strCallSign = callSign.getText().toString().trim();
				String strImoNo = imoNo.getText().toString().trim()
						.toUpperCase();
				String strShipOwner = shipOwner.getText().toString().trim();
				String strSmCompany, strSmCompanyName;
				if (smCompanyIdx == -1)
				{
					// No company chosen yet, so the code is sent as an empty string.
					strSmCompany = ""; //상선회사 코드값 
				}
				else
				{
					strSmCompany = String
							.valueOf(vndCodeList.get(smCompanyIdx).CodeValue);
				}
				//상선회사명
				if (smCompanyIdx == -1)
				{
					strSmCompanyName = ""; 
				}
				else
				{
					strSmCompanyName = String
							.valueOf(vndCodeList.get(smCompanyIdx).CodeName);
				}
				
				String strVslType = vslType.getText().toString().trim();
				String strVslNationality = vslNationality.getText().toString()
						.trim();
				// PIK, IMO and idpPort are uppercased after trimming; the other text fields are
				// only trimmed.
				String strVslPIK = vslPIK.getText().toString().trim()
						.toUpperCase();
				String strVslInmarsetType;
				if (vslInmarsetTypeCodeIdx == -1)
				{
					strVslInmarsetType = "";
				}
				else
				{
					strVslInmarsetType = String
							.valueOf(inmarsetCodeList
									.get(vslInmarsetTypeCodeIdx).CodeValue);
				}
				String strGateWayIP = gateWayIP.getText().toString().trim();
				String strIdpPort = idpPort.getText().toString().trim()
						.toUpperCase();

				boolean isM2MInfo = false;
				if (strVslInmarsetType.equals("M2M"))
				{// M2M 선택했을 경우
					if (!strGateWayIP.equals("") && !strVslPIK.equals(""))
					{
						isM2MInfo = true;
					}
					else
					{
						isM2MInfo = false;
					}
				}
				else
				{// M2M 선택 안했을 경우
					if (strVslInmarsetType.equals(""))
					{// M2M 선택 안했고 위성통신 선택 안한경우
						isM2MInfo = false;

					}
					else
					{// M2M 선택 안했고 위성통신 선택 했을 경우
						isM2MInfo = true;
					}
				}

				// isM2MInfo is true only when a type is chosen, and then the last OR term already
				// holds. The outcome therefore rests on isM2MInfo alone.
				if ((!strVslCode.equals("") || !strVslName.equals("")
						|| !strImoNo.equals("") || !strSmCompany.equals("")
						|| !strVslType.equals("") || !strVslInmarsetType
							.equals("")) && isM2MInfo)
				{// 입력 양식 체크

					// Left false otherwise, in which case retjson stays null and onClick shows the
					// fill-all-fields alert.
					isValidation = true;

					retjson = new JSONObject();
					WSSMessgeMaker maker = new WSSMessgeMaker();
					maker.setHeader("work", "setTopBoxAuthInfo");
					maker.setBody("vslCode", strVslCode);
					maker.setBody("vslName", strVslName);
					maker.setBody("callsign", strCallSign);
					maker.setBody("imoNo", strImoNo);
					maker.setBody("shipOwner", strShipOwner);
					maker.setBody("cCode", strSmCompany);
					maker.setBody("cName", strSmCompanyName);
					maker.setBody("vslType", strVslType);
					maker.setBody("nationality", strVslNationality);
					maker.setBody("vslPik", strVslPIK);
					maker.setBody("inmarsatType", strVslInmarsetType);
					maker.setBody("gateWayIP", strGateWayIP);
					maker.setBody("idpPort", strIdpPort);

					retjson = maker.getMESSAGE(WSPrtclHeader.class,
							WSPrtclSetTopBoxAuth.class);
				}

			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return retjson; // send server
		}

	}

	/**
	 * Expects an isConection extra of "true" or any other value. A missing extra throws inside the
	 * try and is only logged, after the dialog has been dismissed.
	 */
	private BroadcastReceiver setTopBoxAuthConectionResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				ringProgressDialog.dismiss();
				if (intent.getStringExtra("isConection").equals("true"))
				{
					conectionTxt
							.setText(getString(R.string.label_settopbox_conection_success));
					conectionTxt.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_check_circle, 0, 0, 0);
					conectionTxt
							.setTextColor(getResources()
									.getColor(
											R.color.color_settopbox_auth_success));

					WSSData data = new WSSData();
					WSSetTopBoxAuthCodeMessengerer wSSetTopBoxAuthCodeMessengerer = new WSSetTopBoxAuthCodeMessengerer();
					JSONObject json = wSSetTopBoxAuthCodeMessengerer
							.work(data);
					// The code lists are requested only after a successful connection; their reply
					// arrives at setTopBoxAuthCodeResponseReceiver.
					setTopBoxAuthIp.sendLine(json.toString());

					// The info form appears only on success and is hidden again on failure or in
					// doAfter.
					infoLayout.setVisibility(View.VISIBLE);
					infoMsg.setText(R.string.msg_settopbox_conection_suceess);
				}
				else
				{
					conectionTxt
							.setText(getString(R.string.label_settopbox_conection_failure));
					conectionTxt.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_error, 0, 0, 0);
					conectionTxt
							.setTextColor(getResources()
									.getColor(
											R.color.color_settopbox_auth_failure));
					infoLayout.setVisibility(View.GONE);
					infoMsg.setText(R.string.msg_settopbox_conection_failure);
				}
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	/**
	 * Expects an isDup extra; any value other than "true" counts as no duplicate.
	 */
	private BroadcastReceiver setTopBoxAuthIMODupCheckResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				ringProgressDialog.dismiss();
				// isDupChecked is cleared when the check is sent and set to true only when the
				// server reports no duplicate.
				if (intent.getStringExtra("isDup").equals("true"))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(
							SetTopBoxAuthActivity.this, R.style.AlertDialogStyle);

					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vw = layoutInflater.inflate(R.layout.alert_view, null);

					TextView alert_title = (TextView) vw
							.findViewById(R.id.alertTitle);
					TextView alert_content = (TextView) vw
							.findViewById(R.id.alertContent);

					alert_title.setText(R.string.label_dup_check);
					alert_content.setText(R.string.msg_settopbox_imo_dup);

					alert.setView(vw);

					alert.setPositiveButton(
							context.getResources()
									.getString(R.string.label_confirm),
							new DialogInterface.OnClickListener()
							{
								// The confirm button only closes the dialog; isDupChecked stays
								// false, so send keeps asking for a check.
								public void onClick(
										DialogInterface dialogInterface, int i)
								{
								}
							});

					// Not cancelable, so the dialog closes only through the confirm button.
					alert.setCancelable(false);
					
					AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
				}
				else
				{
					// The only place the flag becomes true, so send needs a fresh no-duplicate
					// reply after each check request.
					isDupChecked = true;
					WSAlert.show(SetTopBoxAuthActivity.this,
							R.string.msg_settopbox_imoconfirm);
				}
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	private BroadcastReceiver setTopBoxAuthInfoResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				ringProgressDialog.dismiss();
				// An empty vCode means the server rejected the info; the form stays open so the
				// user can edit it and send again.
				if (intent.getStringExtra("vCode").equals(""))
				{// 인증실패
					infoMsg.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_error, 0, 0, 0);
					infoMsg.setText(R.string.msg_settopbox_auth_failure);
					infoMsg.setTextColor(getResources().getColor(
							R.color.color_settopbox_auth_failure));

					// Scrolls back to the top of the form.
					scrollView.scrollTo(0, 0);
				}
				else
				{// 인증성공
					// Sets the static base-class flag before leaving. NEW_TASK with CLEAR_TASK
					// makes GateWayActivity the only activity in a fresh task, and finish ends
					// this one.
					WSAppCompatActivity.isSetTopBoxAuth = true;
					Intent itent = new Intent(context, GateWayActivity.class);
					itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(itent);
					SetTopBoxAuthActivity.this.finish();

				}
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	/**
	 * Swaps in new code lists without resetting smCompanyIdx or vslInmarsetTypeCodeIdx, so an
	 * earlier index is read against the new list.
	 */
	private BroadcastReceiver setTopBoxAuthCodeResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				vndCodeList = intent.getParcelableArrayListExtra("vndCodeList");
				inmarsetCodeList = intent
						.getParcelableArrayListExtra("inmarsetCodeList");
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	/**
	 * The receiver is added to receiverBox before registering, so onDestroy still tries to
	 * unregister it if registerReceiver throws. Failures are wrapped in WSException for onCreate
	 * to log.
	 */
	@Override
	protected void registWSReceiver(BroadcastReceiver br, IntentFilter ifilter)
			throws WSException
	{
		try
		{
			receiverBox.add(br);
			LocalBroadcastManager lbcm = LocalBroadcastManager
					.getInstance(SetTopBoxAuthActivity.this);
			lbcm.registerReceiver(br, ifilter);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// The click source is matched by equality against each stored view, and at most one
			// branch runs.
			if (v.equals(smCompany))
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.vessel_list_item, null);
				alertDialog.setView(convertView);

				// A single-choice list over the current code list, with the stored index shown
				// checked. Picking a row closes the dialog and stores that row's position as the
				// new index.
				ArrayAdapter<WSCode> adapter = new ArrayAdapter<WSCode>(this,
						android.R.layout.simple_list_item_single_choice,
						vndCodeList);
				convertListView = (ListView) convertView
						.findViewById(R.id.vesselListView);
				convertListView.setAdapter(adapter);
				convertListView.setItemChecked(smCompanyIdx, true);

				final AlertDialog dialog = alertDialog.show();

				dialog.show();

				convertListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id)
							{
								dialog.dismiss();
								smCompany.setText(vndCodeList.get(position).CodeName);
								smCompanyIdx = position;
							}
						});
			}
			else if (v.equals(vslInmarsetType))
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.vessel_list_item, null);
				alertDialog.setView(convertView);

				ArrayAdapter<WSCode> adapter = new ArrayAdapter<WSCode>(this,
						android.R.layout.simple_list_item_single_choice,
						inmarsetCodeList);
				convertListView = (ListView) convertView
						.findViewById(R.id.vesselListView);
				convertListView.setAdapter(adapter);
				convertListView.setItemChecked(vslInmarsetTypeCodeIdx, true);

				final AlertDialog dialog = alertDialog.show();

				dialog.show();

				convertListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id)
							{
								dialog.dismiss();
								vslInmarsetType
										.setText(inmarsetCodeList.get(position).CodeName);
								vslInmarsetTypeCodeIdx = position;

								// Choosing M2M reveals the PIK and gateway fields and focuses PIK.
								// Other types hide them, but whatever was typed there is still
								// sent.
								if (inmarsetCodeList.get(position).CodeValue
										.toString().equals("M2M"))
								{
									m2mLayout.setVisibility(View.VISIBLE);
									vslPIK.requestFocus();
								}
								else
								{
									m2mLayout.setVisibility(View.GONE);
								}
							}
						});
			}
			else if (v.equals(sendBtn))
			{

				// set socket header , data
				WSSData data = new WSSData();
				WSSetTopBoxAuthInfoMessengerer wsam = new WSSetTopBoxAuthInfoMessengerer();

				// work reads every field and decides validity in one pass, so serverjson is null
				// whenever isValidation is false.
				JSONObject serverjson = wsam.work(data);

				boolean isValidation = wsam.GetValidation();
				if (isValidation)
				{// 입력양식 확인
					// When the socket is not connected, the tap does nothing and shows no message.
					if (setTopBoxAuthIp.isConnected())
					{// 소켓연결이 되었는지 확인
						// isDupChecked is static; it is reset when the activity is created and
						// whenever a check is sent.
						if (isDupChecked)
						{// IMO 중복 체크
							// This dialog is dismissed by setTopBoxAuthInfoResponseReceiver when
							// the reply comes back.
							openRingProgressDialog(R.string.msg_sending_data);
							setTopBoxAuthIp.sendLine(serverjson.toString());
						}
						else
						{
							// IMO 중복 체크 를 해야함
							WSAlert.show(SetTopBoxAuthActivity.this,
									getString(R.string.msg_dup_check));
						}
					}
				}
				else
				{
					// 항목들 채워주세요
					WSAlert.show(SetTopBoxAuthActivity.this,
							getString(R.string.msg_vslinfo_input_all));
				}

			}
			else if (v.equals(conectionBtn))
			{

				// 1. socket connection check!
				if (setTopBoxAuthIp.isConnected())
				{
					// Dismissed by setTopBoxAuthConectionResponseReceiver, or by doAfter if the
					// socket drops first.
					openRingProgressDialog(R.string.msg_auth_conectioning);

					// 2. conection set top box
					// set socket header , data
					WSSData data = new WSSData();
					WSSetTopBoxAuthConectionMessengerer wSSetTopBoxAuthConectionMessengerer = new WSSetTopBoxAuthConectionMessengerer();
					JSONObject json = wSSetTopBoxAuthConectionMessengerer
							.work(data);
					setTopBoxAuthIp.sendLine(json.toString());
				}
			}
			else if (v.equals(dupCheckBtn))
			{
				// The flag is cleared when the check is requested and set only when the server
				// reports no duplicate.
				isDupChecked = false;
				// Opened before work because the messenger dismisses this dialog itself when the
				// IMO field is empty.
				openRingProgressDialog(R.string.msg_dup_checking);
				WSSData data = new WSSData();
				WSSetTopBoxAuthIMODupCheckMessenger wSSetTopBoxAuthIMODupCheckMessenger = new WSSetTopBoxAuthIMODupCheckMessenger();
				JSONObject json = wSSetTopBoxAuthIMODupCheckMessenger
						.work(data);
				try
				{
					setTopBoxAuthIp.sendLine(json.toString());
				}
				catch (Exception e)
				{
					// Closes the dialog on a send failure, then rethrows so the outer catch logs
					// the error.
					ringProgressDialog.dismiss();
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * Shows an indeterminate dialog with a fixed title and the given message, and stores it in
	 * ringProgressDialog, replacing any earlier reference.
	 */
	private void openRingProgressDialog(int msg)
	{
		ringProgressDialog = ProgressDialog
				.show(SetTopBoxAuthActivity.this, getResources().getString(
						R.string.msg_wait_for_a_minute), getResources()
						.getString(msg), true);
	}

	/**
	 * Dismisses any open progress dialog and shows the same failure state as a negative connection
	 * reply, hiding the info form.
	 */
	@Override
	public void doAfter()
	{
		if (ringProgressDialog != null)
		{
			ringProgressDialog.dismiss();
		}
		conectionTxt
				.setText(getString(R.string.label_settopbox_conection_failure));
		conectionTxt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_error, 0, 0, 0);
		conectionTxt
				.setTextColor(getResources().getColor(
						R.color.color_settopbox_auth_failure));
		infoLayout.setVisibility(View.GONE);
		infoMsg.setText(R.string.msg_settopbox_conection_failure);
	}

}
