/*
 * Reacts to system broadcasts. After boot or device unlock it touches the WSServerConnector
 * singleton and starts WSService. On a connectivity change it asks the connector to reconnect, but
 * only when an available active network exists. Every failure is wrapped in WSException and logged
 * instead of thrown, so no exception leaves onReceive.
 */
package com.mellevan.withsea.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mellevan.withsea.common.WSSConstant;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.WSUtil;

public class WSReceiver extends BroadcastReceiver {
    private static int lastNetworkHash = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                    Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                WSUtil.saveLog("WSCON_WSReceiver","ACTION_BOOT_COMPLETED");
                WSServerConnector.getInstance();
                context.startService(new Intent(context, WSService.class));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // From Android 7.0 (API 24) onward the connectivity branch is skipped, so this
                // receiver triggers no reconnect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return;
                }
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn != null) {
                    NetworkInfo netInfo = conn.getActiveNetworkInfo();
                    // With no active network (null), or one that reports itself unavailable, there
                    // is nothing to reconnect to, so the broadcast is ignored.
                    if (netInfo != null) {
                        if (netInfo.isAvailable()) {
                            WSUtil.saveLog("WSCON_WSReceiver","NETWORK_CHANGE_RECONNECT");
                            WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.NETWORK_CHANGE_RECONNECT);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
