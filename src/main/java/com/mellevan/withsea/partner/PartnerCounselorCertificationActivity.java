/*
 * Shows one counselor certification request, found by the personalSeq in the starting intent, and
 * lets the user accept or reject it. onCreate loads the CounselorModel, registers a result
 * receiver, binds widgets, fills them by status and wires the buttons, in that order. A click
 * marks the local record as sending, hands a CounselorCertificationResultWorker to mConnection and
 * switches to the wait view. The outcome arrives later as a broadcast, which rereads the record
 * and swaps the view. The counselor photo is fetched separately by InviteReceiverAsyncTask.
 */
package com.mellevan.withsea.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.counselor.serviceworker.CounselorCertificationResultWorker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;
import java.net.URL;

public class PartnerCounselorCertificationActivity extends WSAppCompatActivity {

	// 연결 완료된 personal seq 값을 받아 온다.
	public String personalSeq = "";

	TextView counselorLabel;
	TextView counselorDescLabel;
	ImageView counselorPic;
	TextView partnerName;
	TextView counselorName;
	Button acceptBtn;
	Button rejectBtn;
	Button confirmBtn;

	/**
	 * The record for personalSeq. The button handlers send its partner and management keys, and
	 * the receiver filters broadcasts against them.
	 */
	CounselorModel cm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.partner_counselor_certification_activity);
			// Without extras, getExtras() returns null. The exception is logged by the catch below
			// and none of the later setup steps run.
			personalSeq = getIntent().getExtras().getString("personalSeq");
			cm = CounselorModel.getModelByPersonalSeq(personalSeq);

			setBackTitle(getString(R.string.title_activity_partner_counselor_certification));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.C_assist_lev2)));
			setStatusBarColor(R.color.Statusbar_theme2);

			// Registered after cm is loaded, because onReceive compares incoming keys with cm.
			registReceiver();
			setView();
			setValue();
			setEvent();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}

	private void setView() throws WSException {
		try {
			counselorLabel = (TextView) findViewById(R.id.counselor_label);
			counselorDescLabel = (TextView) findViewById(R.id.counselor_desc_label);
			counselorPic = (ImageView) findViewById(R.id.counselor_pic);
			partnerName = (TextView) findViewById(R.id.partner_name);
			counselorName = (TextView) findViewById(R.id.counselor_name);
			acceptBtn = (Button) findViewById(R.id.accept_btn);
			rejectBtn = (Button) findViewById(R.id.reject_btn);
			confirmBtn = (Button) findViewById(R.id.confirm_btn);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setValue() throws WSException {
		try {
			partnerName.setText(cm.getPARTNERNAME());
			counselorName.setText(cm.getCOUNSELORNAME() + "(" + cm.getCOUNSELORID() + ")");

			// Any status other than these leaves the layout as inflated.
			if (cm.getSTATUS().equals("3") || cm.getSTATUS().equals("4")) { // 발송 처리중
				setWaitView();
			} else if (cm.getSTATUS().equals("8")) { // 수락
				setAcceptView();
			} else if (cm.getSTATUS().equals("9")) { // 거부
				setRejectView();
			} else if (cm.getSTATUS().equals("5")) { // 발송 오류
				setFailView();
			}

			// The photo is requested for every status. The PHOTO value is the key the task
			// resolves to a URL.
			new InviteReceiverAsyncTask(this).execute(cm.getPHOTO());
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setEvent() {
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The local status is set to "3" before sending, so reopening the screen
					// before a result arrives shows the wait view. The worker carries "8" as the
					// answer.
					CounselorModel.updateStatus(cm.getPARTNERSEQ(), cm.getMGTSEQ(), "3");

					CounselorCertificationResultWorker worker = new CounselorCertificationResultWorker(cm.getPARTNERSEQ(), cm.getMGTSEQ(), "8");
					mConnection.work(worker);

					setWaitView();
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(e);
				}
			}
		});

		rejectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Mirrors accept, with local status "4" and answer "9".
					CounselorModel.updateStatus(cm.getPARTNERSEQ(), cm.getMGTSEQ(), "4");

					CounselorCertificationResultWorker worker = new CounselorCertificationResultWorker(cm.getPARTNERSEQ(), cm.getMGTSEQ(), "9");
					mConnection.work(worker);

					setWaitView();
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(e);
				}
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hides both answer buttons without showing confirm. The screen stays like this until a
	 * matching result broadcast switches the view.
	 */
	private void setWaitView() throws WSException {
		try {
			counselorLabel.setText(getString(R.string.msg_partner_counselor_result_sending));
			acceptBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setAcceptView() throws WSException {
		try {
			counselorLabel.setText(getString(R.string.msg_partner_counselor_certification_complete));
			String dateStr = WSUtil.getDateStr(cm.getSENDDATE());
			counselorDescLabel.setText(String.format(getString(R.string.msg_partner_counselor_certification_msg), dateStr, cm.getPARTNERNAME()));
			counselorDescLabel.setVisibility(View.VISIBLE);
			acceptBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setRejectView() throws WSException {
		try {
			counselorLabel.setText(getString(R.string.msg_partner_counselor_certification_reject));
			acceptBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Leaves button visibility unchanged, so after a click the answer buttons stay hidden and
	 * confirm is not shown.
	 */
	private void setFailView() throws WSException {
		try {
			counselorLabel.setText(getString(R.string.msg_partner_counselor_send_fail));
			counselorDescLabel.setText(getString(R.string.msg_partner_counselor_send_fail_msg));
			counselorDescLabel.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void registReceiver() throws WSException {
		try {
			registWSReceiver(SendResultReceiver, new IntentFilter("com.mellevan.COUNSELOR_RESULT_RECEIVE_INTENT"));
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private BroadcastReceiver SendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String partnerSeq = intent.getStringExtra("partnerSeq");
				String mgtSeq = intent.getStringExtra("mgtSeq");

				// Broadcasts for other requests are ignored. A missing extra leaves partnerSeq or
				// mgtSeq null, and the resulting exception is logged.
				if (!partnerSeq.equals(cm.getPARTNERSEQ()) || !mgtSeq.equals(cm.getMGTSEQ())) {
					return;
				}

				// The status is re-read from the stored record, not taken from the intent. Only
				// codes 5, 8 and 9 change the view.
				CounselorModel model = CounselorModel.getModelByKey(partnerSeq, mgtSeq);
				if (model.getSTATUS().equals("5")) { // 발송 오류
					setFailView();
				} else if (model.getSTATUS().equals("8")) { // 수락
					setAcceptView();
				} else if (model.getSTATUS().equals("9")) { // 거부
					setRejectView();
				}
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}
	};

	/**
	 * Resolves the photo key to a URL off the main thread and shows the image on the main thread.
	 * The activity is held only weakly, so it can be collected while the lookup runs.
	 */
	private static class InviteReceiverAsyncTask extends AsyncTask<String, Void, URL> {

		WeakReference<PartnerCounselorCertificationActivity> activity;
		InviteReceiverAsyncTask(PartnerCounselorCertificationActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		protected URL doInBackground(String... params) {
			URL url = null;
			try {
				String key = params[0];
				// On failure url stays null and null is returned.
				url = WSUtil.getAWSS3UrlForPartner(key, 10, 1);
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
			return url;
		}
		
		@Override
		protected void onPostExecute(URL url) {
			try {
				// A null URL or a collected activity throws here. The exception is logged and no
				// image is shown.
				ImageLoader.getInstance().displayImage(url.toString(), activity.get().counselorPic);
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}
	};
	
}
