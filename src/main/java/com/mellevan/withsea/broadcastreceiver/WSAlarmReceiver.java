/*
 * Handles the alarm broadcast by asking the shared WSServerConnector to reconnect with the
 * IDLE_MAINTENANCE reason. It overrides WSReceiver's handling completely, so the boot and
 * connectivity branches never run here.
 */
package com.mellevan.withsea.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.mellevan.withsea.common.WSSConstant;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.util.WSUtil;

public class WSAlarmReceiver  extends WSReceiver {
    public static boolean isRegisted = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WSUtil.saveLog("WSAlarmReceiver","Alarm Receive");
            // Clears the public static flag on every alarm, before the reconnect is attempted.
            isRegisted = false;
            WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.IDLE_MAINTENANCE);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
