/*
 * Settings screen that shows the current value of each preference (version, language, alarm, font
 * size, security lock, transmission quality) and opens a separate screen when a row is tapped.
 * onCreate finds the views, fills the labels, then attaches one shared click listener to every
 * row. onResume fills the labels again, so changes made in the child screens show when the user
 * comes back. Values come from WSUtil status storage and from member and security models looked up
 * by the stored account sequence. The security model loaded here is kept in a field, and the click
 * listener uses it to choose which security screen to open.
 */
package com.mellevan.withsea.more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.security.SecurityModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 설정 Activity
 *
 */
public class SettingActivity extends WSAppCompatActivity {

	/** 앱 정보 이동 */
	private View goApp;
	/** 계정 정보 이동 */
	private View goAccount;
	/** 알람 설정 이동 */
	private View goAlarm;
	/** 고객센터 이동 */
	private View goCustomerCenter;
	/** LeaveGuide 이동 */
	private View goLeave;
	/** 언어 이동 */
	private View goLanguage;
	/** 보안잠금 이동 */
	private LinearLayout goSecurity;
	/** 화면표시글자 이동 */
	private View goFont;
	/** Version */
	private TextView version;
	/** 언어 */
	private TextView userLanguage;
	/** 알람 */
	private TextView userAlarm;
	/** 화면표시글자 */
	private TextView userFont;
	/** 보안잠금 */
	private TextView userSecurity;
	/** 서버IP 이동 */
	private View goServerIp;
	/** 전송 품질 이동 */
	private LinearLayout goTransmission;
	/** 전송 품질 */
	private TextView transmissionQuality;
	/** SecurityModel */
	private SecurityModel sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any setup failure is wrapped and saved through WSUtil instead of propagating, so the
		// screen still opens but may be partly filled or not wired.
		try {
			setContentView(R.layout.more_setting_activity);

			// Order matters: setData and setEvent use the view fields that setView assigns, and
			// those lookups need the layout set just above.
			setView();
			setData();
			setEvent();

			this.setBackTitle(this.getString(R.string.title_activity_setting));
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * @throws WSException
	 * 
	 */
	private void setView() throws WSException {
		try {
			goApp = (View) findViewById(R.id.go_app);
			version = (TextView) findViewById(R.id.version);
			goAccount = (View) findViewById(R.id.go_account);
			goLanguage = (View) findViewById(R.id.go_language);
			goAlarm = (View) findViewById(R.id.go_alarm);
			goFont = (View) findViewById(R.id.go_font);
			goCustomerCenter = (View) findViewById(R.id.go_customercenter);
			goLeave = (View) findViewById(R.id.go_leave);
			goServerIp = (View) findViewById(R.id.go_serverip);
			userLanguage = (TextView) findViewById(R.id.user_language);
			userFont = (TextView) findViewById(R.id.user_font);
			transmissionQuality = (TextView) findViewById(R.id.transmission_quality);
			userAlarm = (TextView) findViewById(R.id.user_alarm);
			goSecurity = (LinearLayout) findViewById(R.id.go_security);
			userSecurity = (TextView) findViewById(R.id.user_security);
			goTransmission = (LinearLayout) findViewById(R.id.go_transmission);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * @throws WSException
	 * 
	 */
	private void setData() throws WSException {
		try {
			// Fills the first labels; transmission quality is not filled here and is first set in
			// onResume.
			version.setText(WSUtil.getVersion());
			this.setLanguage();
			this.setAlarm();
			this.setFont();
			this.setSecurity();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 언어설정
	 * 
	 * @throws WSException
	 */
	private void setLanguage() throws WSException {
		try {

			// Finds the logged-in member by the stored account sequence, then shows the
			// description of the language code entry whose value equals the member's language.
			String userSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			MemberModel memberModel = MemberModel
					.getMemberInfoBySeq(userSeq);

			ArrayList<Hashtable<String, String>> htArray = WSUtil
					.getArrayByCodeKind("language");

			// Every entry is checked; if none matches, the label keeps its current text, and if
			// several match, the last one wins.
			for (Hashtable<String, String> ht : htArray) {
				if (ht.get("value").equals(memberModel.getLANGUAGE())) {
					userLanguage.setText(ht.get("desc"));
				}
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 보안잠금상태 설정
	 * 
	 * @throws WSException
	 */
	private void setSecurity() throws WSException {
		try {

			String userSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			// Kept in a field so the click listener decides, from this same ON/OFF value, which
			// security screen to open.
			sm = SecurityModel.getSecurity(userSeq);

			userSecurity.setText(sm.getISSECURITY());	// ON|OFF

		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 알림 설정
	 * 
	 * @throws WSException
	 */
	private void setAlarm() throws WSException {
		try {
			String setAlarm = WSUtil.getStatus(WSStatusTypeEnum.setAlarm);

			// An empty stored value counts as ON, so alarms show as enabled until another value is
			// stored; anything other than empty or "Y" shows OFF.
			if (setAlarm.isEmpty() || setAlarm.equals("Y")) {
				String on = "ON";
				userAlarm.setText(on);
			} else {
				String off = "OFF";
				userAlarm.setText(off);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 글씨 크기
	 * 
	 * @throws WSException
	 */
	private void setFont() throws WSException {
		try {
			String fontSize = WSUtil.getStatus(WSStatusTypeEnum.setSmall);

			// Font size is stored as a point-size string. When it is empty, the default "14" is
			// written back and read again, so it then shows the medium label.
			if(fontSize.isEmpty())
			{
				WSUtil.setStatus(WSStatusTypeEnum.setSmall,
						"14");
				fontSize = WSUtil.getStatus(WSStatusTypeEnum.setSmall);
			}

			// Only "10", "14", "18" and "22" map to labels; any other stored value leaves the
			// label unchanged.
			switch (fontSize) {
				case "10":
					userFont.setText(R.string.label_font_s);
					break;
				case "14":
					userFont.setText(R.string.label_font_m);
					break;
				case "18":
					userFont.setText(R.string.label_font_l);
					break;
				case "22":
					userFont.setText(R.string.label_font_xl);
					break;
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 전송 품질
	 * 
	 * @throws WSException
	 */
	private void setTransmissionQuality() throws WSException {
		try {
			String tQ = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);

			// Codes A, N, M and S map to the auto, internet, sailing and set-top-box labels; any
			// other code leaves the text as it was.
			switch (tQ) {
				case "A":
					transmissionQuality.setText(R.string.label_transmission_quality_auto);
					break;
				case "N":
					transmissionQuality.setText(R.string.label_transmission_quality_internet);
					break;
				case "M":
					transmissionQuality.setText(R.string.label_transmission_quality_sailing);
					break;
				case "S":
					transmissionQuality.setText(R.string.label_transmission_quality_settopbox);
					break;
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * @throws WSException
	 * 
	 */
	private void setEvent() throws WSException {
		try {
			// Every row shares goListener, which tells the rows apart by comparing the clicked
			// view with these fields.
			goApp.setOnClickListener(goListener);
			goAccount.setOnClickListener(goListener);
			goLanguage.setOnClickListener(goListener);
			goAlarm.setOnClickListener(goListener);
			goCustomerCenter.setOnClickListener(goListener);
			goLeave.setOnClickListener(goListener);
			goFont.setOnClickListener(goListener);
			goServerIp.setOnClickListener(goListener);
			goSecurity.setOnClickListener(goListener);
			goTransmission.setOnClickListener(goListener);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Routes a tap to the screen for the matching row. The account and language screens are
	 * started with request code 2222 so that onActivityResult can react when they finish.
	 */
	private View.OnClickListener goListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent itnt = new Intent();
				if (v.equals(goApp)) {
					itnt.setClass(getApplicationContext(),
							AppInfoActivity.class);
					startActivity(itnt);
				} else if (v.equals(goAccount)) {
					itnt.setClass(getApplicationContext(),
							UserInfoActivity.class);
					startActivityForResult(itnt, 2222);
				} else if (v.equals(goAlarm)) {
					itnt.setClass(getApplicationContext(),
							NotificationConfigActivity.class);
					startActivity(itnt);
				} else if (v.equals(goCustomerCenter)) {
					itnt.setClass(getApplicationContext(),
							HelpDeskActivity.class);
					startActivity(itnt);
				} else if (v.equals(goLeave)) {
					itnt.setClass(getApplicationContext(),
							LeaveGuideActivity.class);
					startActivity(itnt);
				} else if (v.equals(goLanguage)) {
					itnt.setClass(getApplicationContext(),
							LanguageActivity.class);
					startActivityForResult(itnt, 2222);
				} else if (v.equals(goServerIp)) {
					itnt.setClass(getApplicationContext(),
							ServerIpActivity.class);
					startActivity(itnt);
				} else if (v.equals(goSecurity)) {
					// Uses the security model from the most recent setSecurity call. When the lock
					// is ON, the lock screen opens with passwordSetting "N" and, because of
					// FLAG_ACTIVITY_NO_HISTORY, stays off the back stack. Otherwise the lock
					// setting screen opens.
					if(sm.getISSECURITY().equals("ON")) {
						itnt.setClass(getApplicationContext(), SecurityActivity.class);
						itnt.putExtra("passwordSetting", "N");
						itnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(itnt);
					} else {
						itnt.setClass(getApplicationContext(),
								SecuritySettingActivity.class);
						startActivity(itnt);
					}
				} else if (v.equals(goFont)) {
					itnt.setClass(getApplicationContext(),
							WithTalkRoomFontActivity.class);
					startActivity(itnt);
				} else if (v.equals(goTransmission)) {
					itnt.setClass(getApplicationContext(),
							TransmissionQualitySettingActivity.class);
					startActivity(itnt);
				}
			} catch (Exception e) {
				// Navigation failures are logged rather than propagated.
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the account and language screens (2222) are handled. When one of them
		// returns the restart code, this screen passes the same code to its own caller and closes,
		// so the restart request moves up the chain.
		if (requestCode == 2222) {
			if (resultCode == WSConfig.RESTARTAPPRESULTCODE) {
				setResult(resultCode);
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so this screen adds no option items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings action is consumed and does nothing.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		try {
			// Runs after onCreate and on every return, so it refreshes all labels, including
			// transmission quality. It also reloads the security field, which keeps the listener's
			// ON/OFF check current after the lock setting changes.
			super.onResume();

			this.setAlarm();
			this.setFont();
			this.setLanguage();
			this.setSecurity();
			this.setTransmissionQuality();

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
