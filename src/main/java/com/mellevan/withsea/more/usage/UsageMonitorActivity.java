/*
 * Shows the account's usage figures: limit and usage totals, the remaining percentage on a
 * circular progress bar, the last update time and the month that time falls in. onCreate looks up
 * the views, attaches the button listener, then fills the screen from the cached MpsUsageModel if
 * one exists, or else from an asynchronous server request. The realtime button records the check
 * time and can start a UDP usage check. It then requests fresh data and shows a confirmation
 * popup. Each server result is stored through MpsUsageModel.update and then bound to the views.
 */
package com.mellevan.withsea.more.usage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.usage.MpsUsageModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.protocol.usage.MPSUsageDataBody;
import com.mellevan.withsea.service.sailing.UDPSender;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Usage Monitor 화면
 */
@PremiumChangeCant
public class UsageMonitorActivity extends WSAppCompatActivity {

	/**
	 * These view fields are assigned only in setViews, so they are null until it has run.
	 */
	CircularProgressBar circularProgressbar;
	TextView usageTotal;
	TextView limitTotal;
	TextView dateTxt;
	TextView remainTxt;
	TextView remainTitle;
	Button realtimeUsageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.more_usage_usage_monitor_activity);
			setBackTitle(getString(R.string.label_usage_monitor));

			// The order matters: setEvent and bindViews dereference the fields that setViews
			// assigns.
			setViews();
			setEvent();
			setData();

			setTimer();
		} catch (Exception e) {
			// Any setup failure is logged rather than rethrown, so the screen stays open with
			// whatever had been filled in so far.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * When no cached model exists, the request is sent without a popup, and the views keep their
	 * placeholders until the response arrives.
	 */
	private void setData() throws WSException {
		try {
			MpsUsageModel mpsUsageModel = MpsUsageModel.getMpsUsageModel();
			if (mpsUsageModel == null) {
				getDataFromServer(false);
			} else {
				bindViews(mpsUsageModel);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setViews() throws WSException {
		try {
			remainTitle = findViewById(R.id.remain_title);
			circularProgressbar = findViewById(R.id.circular_progressbar);
			usageTotal = findViewById(R.id.usage_total);
			limitTotal = findViewById(R.id.limit_total);
			dateTxt = findViewById(R.id.date_txt);
			remainTxt = findViewById(R.id.remain_txt);
			realtimeUsageButton = findViewById(R.id.realtime_usage_button);
			DecimalFormat df = new DecimalFormat("0.00");
			
			// Placeholders shown before any data is bound: zero for the numbers and an empty
			// string for the date and month.
			limitTotal.setText(getString(R.string.label_mps_limit_total).replace("{#limit}", "0"));
			usageTotal.setText(getString(R.string.label_mps_usage_total).replace("{#usage}", "0"));
			dateTxt.setText(getString(R.string.label_mps_usage_date).replace("{#date}", ""));
			remainTxt.setText(getString(R.string.label_mps_remain).replace("{#remain}", "0"));
			remainTitle.setText(getString(R.string.label_monthly_capa).replace("{#month}", ""));
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setEvent() throws WSException {
		try {
			realtimeUsageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The UDP usage check starts only when the stored over-limit status is
						// exactly "Y".
						if (WSUtil.getStatus(WSStatusTypeEnum.mpsUsageOverYN).equals("Y")) {
							UDPSender.getInstance().startUdpCheckMPSUsage();
						}
						// Stores the current epoch milliseconds as a string before the request is
						// sent.
						WSUtil.setStatus(WSStatusTypeEnum.mpsUsageCheckedTimeLast, "" + new Date().getTime());
						getDataFromServer(true);
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(e);
					}
				}
			});
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * needPopup is false for the initial load from setData and true for the button press.
	 */
	private void getDataFromServer(boolean needPopup) throws WSException {
		try {
			WSWebServiceManager WSM = new WSWebServiceManager();
			WSM.addParam("work", "MPSUsageInfo");
			WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			WSM.addParam("appCode", WSConfig.appCode);
			WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
	
				@Override
				public void onEnd(String result) {
					try {
						// The response JSON is mapped onto the model's string fields, which
						// bindViews parses later.
						MPSUsageDataBody data = new Gson().fromJson(result, MPSUsageDataBody.class);
						MpsUsageModel model = new MpsUsageModel();
						model.setLIMITTOTAL(data.limitTotal);
						model.setPERCENT(data.usePercent);
						model.setUPDATESTAMP(data.timeStamp);
						model.setUSETOTAL(data.usageTotal);
						// Caching the model lets the next opening of this screen bind it directly
						// from setData without a request.
						MpsUsageModel.update(model);
						bindViews(model);
						if (needPopup) {
							AlertDialog.Builder alert = new AlertDialog.Builder(UsageMonitorActivity.this, R.style.AlertDialogStyle);
							LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.alert_view, null, false);
							((TextView)layout.findViewById(R.id.alertTitle)).setText(R.string.label_gateway_notice);
							((TextView)layout.findViewById(R.id.alertContent)).setText(getString(R.string.label_get_realtime_usage_success));
							alert.setView(layout);
							alert.setPositiveButton(R.string.label_confirm, null);
							AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
						}
					} catch (Exception e) {
						// Errors while parsing or binding the response are only logged, and in
						// that case no popup is shown.
						WSUtil.saveExceptionInfo(e);
					}
				}
			});
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void bindViews(MpsUsageModel mpsUsageModel) throws WSException {
		try {
			// Each total is divided by 1024 twice before formatting: for example, 5242880 becomes
			// "5.00".
			double limit = Double.parseDouble(mpsUsageModel.getLIMITTOTAL());
			double usage = Double.parseDouble(mpsUsageModel.getUSETOTAL());
			int percent = Integer.parseInt(mpsUsageModel.getPERCENT());
			// The percentage is inverted to show what remains: 30 becomes 70, and 120 becomes -20,
			// which is then clamped to 0. Values below 0 are not clamped, so an input of -10 gives
			// 110.
			percent = 100 - percent;
			if (percent < 0) {
				percent = 0;
			}
			// The stamp is read as epoch milliseconds by the Date constructor below.
			long timeStamp = Long.parseLong(mpsUsageModel.getUPDATESTAMP());
			DecimalFormat df = new DecimalFormat("0.00");
			limitTotal.setText(getString(R.string.label_mps_limit_total).replace("{#limit}", df.format(limit/1024/1024)));
			usageTotal.setText(getString(R.string.label_mps_usage_total).replace("{#usage}", df.format(usage/1024/1024)));
			circularProgressbar.setProgress(percent);
			Date date = new Date(timeStamp);
			String dateStr = WSUtil.getSystemDateTimeStr(date);
			dateTxt.setText(getString(R.string.label_mps_usage_date).replace("{#date}", dateStr));
			remainTxt.setText(getString(R.string.label_mps_remain).replace("{#remain}", "" + percent));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The month is taken from the update time, not the current time, and is formatted in
			// the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			remainTitle.setText(getString(R.string.label_monthly_capa).replace("{#month}", "" + sdf.format(cal.getTime())));
		} catch (Exception e) {
			// A non-numeric field throws NumberFormatException, which is wrapped here, so views
			// bound before the failure keep their new values.
			throw new WSException(e);
		}
	}
	
	private void setTimer() throws WSException {
		try {
			// Passes this activity, the button and the key "MPSUSAGE" to
			// WSUtil.makeTimerEnableButton.
			WSUtil.makeTimerEnableButton(this, realtimeUsageButton, "MPSUSAGE");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
