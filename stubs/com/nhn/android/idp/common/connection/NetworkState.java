/* Stand-in for the Naver login SDK (com.nhn.android.naverlogin, com.nhn.android.idp), which no registry serves: only what member/oauth/WSOAuthProviderByNaver uses. */
package com.nhn.android.idp.common.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a data connection. */
public class NetworkState {
    public static boolean isDataConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
