package com.mellevan.withsea.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellevan.withsea.WithSeaApp;

/**
 * Whether the device has an active network; UDPSender skips its probes while offline.
 */
public class NetworkUtil {

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) WithSeaApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
