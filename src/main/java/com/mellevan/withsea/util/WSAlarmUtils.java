/*
 * Schedules a single wake-up broadcast to WSAlarmReceiver through AlarmManager, and cancels it
 * again. WSAlarmReceiver.isRegisted is the shared flag: startAlram sets it and skips scheduling
 * while it is true, and unregisterDozeAlarm clears it, so resetDozeAlarm must unregister before it
 * registers. Both places build the PendingIntent the same way, with request code 0 and the same
 * receiver intent, which lets the cancel match the alarm that was scheduled.
 */
package com.mellevan.withsea.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.broadcastreceiver.WSAlarmReceiver;
import com.mellevan.withsea.exception.WSException;

import java.util.Date;

public class WSAlarmUtils {
    private Date _latestRegistTime;

    private static WSAlarmUtils _instance = null;
    public static WSAlarmUtils getInstance(){
        if(_instance == null){
            _instance = new WSAlarmUtils();
        }
        return _instance;
    }

    /**
     * time is a delay in milliseconds added to the current wall-clock time. Errors are logged
     * through WSUtil.saveExceptionInfo and are not thrown.
     */
    public void startAlram(Context context, int time) {

        try {
            // Further calls do nothing until unregisterDozeAlarm clears the flag.
            if(WSAlarmReceiver.isRegisted)return;
            WSAlarmReceiver.isRegisted = true;

            Log.d("WSCON", "WSAlarmUtils, startAlram");
            Intent alarmIntent = new Intent(context, WSAlarmReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            setAlram(context, pendingIntent, time);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setAlram(Context context, PendingIntent pendingIntent, int time) {
        try {
            Log.d("WSCON", "WSAlarmUtils, setAlram ");
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                // From M onward the alarm may fire during Doze idle (inexact: an exact one needs
                // the exact-alarm permission from S on). From KitKat it uses setExact, because
                // plain set may be deferred there. Older releases use set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                }
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }



    /**
     * Unregistering first clears the flag, which is what lets the register call schedule again; in
     * the reverse order the register call would return early. timeTickBase is passed through to
     * startAlram as the delay.
     */
    public void resetDozeAlarm(int timeTickBase) throws WSException{
        try {
            unregisterDozeAlarm();
            registerDozeAlarm(timeTickBase);
        }catch(Exception e){
            throw new WSException(e);
        }
    }


    public void unregisterDozeAlarm() throws WSException{
        try {
            WSAlarmReceiver.isRegisted = false;

            Intent alarmIntent = new Intent(WithSeaApp.getContext(), WSAlarmReceiver.class);

            // Uses the same receiver class, request code 0 and flag as startAlram, so this matches
            // the PendingIntent that was scheduled.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(WithSeaApp.getContext(), 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) WithSeaApp.getContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Removes the pending alarm, and pendingIntent.cancel below also discards the
                // PendingIntent itself.
                alarmManager.cancel(pendingIntent);
            }
            if (pendingIntent != null) {
                pendingIntent.cancel();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void registerDozeAlarm(int timeTickBase) throws WSException{
        try {
            getInstance().startAlram(WithSeaApp.getContext(), timeTickBase);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
}
