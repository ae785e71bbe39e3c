package com.mellevan.withsea.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mellevan.withsea.util.WSUtil;

/**
 * Stand-in for the Firebase instance-ID (push token) service, which is not available here: no
 * token is issued, so the fcmToken status stays empty and the server sends no pushes.
 */
public class WSFirebaseInstanceIDService extends Service {

	public void onTokenRefresh() {
		WSUtil.saveLog("FCM", "no push token service");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
