package com.mellevan.withsea.counselor;

import android.os.AsyncTask;

import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.counselor.serviceworker.CallActionRequestWorker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;

/**
 * Answers a counsel call: "A" accepts, "C" refuses (counselorCallActionRequest). A refused call
 * leaves the log and the call list at once; an accepted one waits for the server's answer
 * (PARTNER_CALL_RESPONSE_INTENT). With showProgress the ring progress runs until the request is
 * handed to the service.
 */
public class CallActionAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private CallLogModel clm;
	private String actionType;
	private WeakReference<WSAppCompatActivity> activity;
	private WSSConnection mConnection;
	private boolean showProgress;

	public CallActionAsyncTask(CallLogModel clm, String actionType, WSAppCompatActivity activity, WSSConnection mConnection, boolean showProgress) {
		this.clm = clm;
		this.actionType = actionType;
		this.activity = new WeakReference<>(activity);
		this.mConnection = mConnection;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		try {
			if (showProgress && activity.get() != null) {
				activity.get().showRingProgressServerRequest();
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			mConnection.work(new CallActionRequestWorker(clm.getPERSONALSEQ(), clm.getQUESTIONSEQ(), clm.getROOMSEQ(), actionType));
			if (actionType.equals("C")) {
				CallLogModel.delete(clm.getPERSONALSEQ(), clm.getQUESTIONSEQ(), clm.getROOMSEQ());
				CallListAdapterManager.getInstance().delete(clm.getPERSONALSEQ(), clm.getQUESTIONSEQ(), clm.getROOMSEQ());
			}
			return true;
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(clm));
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		try {
			if (showProgress && activity.get() != null) {
				activity.get().disableRingProgress();
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}
}
