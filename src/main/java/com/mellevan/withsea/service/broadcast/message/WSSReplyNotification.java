/*
 * Builds and posts a system notification for a WithPOP reply. It loads the reply by its seq and
 * formats its text, or uses a generic text when the hide-content setting is Y. It then applies the
 * vibration and sound settings. When alarms are on (unset or Y), it adds a tap action that opens
 * the room activity and shows a toast on the main thread. It clears the app's notifications, posts
 * this one tagged with the message seq and refreshes the launcher badge, ignoring badge errors.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPToast;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WSSReplyNotification {
    private WithPOPReplyModel wprm = null;
    private Context ctx;
    //Handler 생성.
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WSSReplyNotification(Context ctx){
        this.ctx = ctx;
    }


    /**
     * Writes one key/value pair to the exception log, using a cause-less WSException as the
     * carrier.
     */
    private void LOGGING(String key, String value) {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        data.inputData(key, value);
        WSUtil.saveExceptionInfo(new WSException().setExceptionData(data));
    }

    public void sendNoti(String replySeq) throws WSException {
        try {

            // 상세 내용 숨김 설정
            String alarmMsgYn = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);
            // An unset hide-content setting counts as N, so the reply text is shown.
            alarmMsgYn = alarmMsgYn.isEmpty() ? "N" : alarmMsgYn;



            wprm = WithPOPReplyModel.getModelByReplySeq(replySeq);
            // Example: reply body hello becomes "(<WithPOP title>) hello"; with the hide setting Y
            // it is replaced by the generic new-message string.
            String replyBody = String.format("(%s) %s", ctx.getString(R.string.title_activity_withpop), wprm.getREPLYBODY());

            if(alarmMsgYn.equals("Y")) replyBody = ctx.getString(R.string.msg_notification_new_msg);

            String senderName = wprm.getREPLYNAME();
            String msgSeq = wprm.getMSGSEQ();
            // A fixed id; together with the message seq as tag, a later reply to the same message
            // replaces this notification.
            int notificationId = 3333;

            Bitmap icon = WSUtil.getCenterCrop(FriendModel.getProfilePic(wprm.getREPLYACCOUNTSEQ()));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.ic_notifiction)
                    .setContentTitle(senderName)
                    .setContentText(replyBody)
                    .setLargeIcon(icon)
                    .setContentInfo("");

            // Set the Notification Style
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(replyBody));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notifiction);
            }

            // Set the Vibrate pattern
            long[] pattern = {500, 500, 500};
            // Android reads the pattern as wait 500 ms, vibrate 500 ms, wait 500 ms.
            builder.setVibrate(pattern);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            //추가 설정 준수
            String notiYn = WSUtil.getStatus(WSStatusTypeEnum.setAlarm);

            String vibeYn = WSUtil.getStatus(WSStatusTypeEnum.setVibe);
            // Vibration and sound default to on when unset; only an explicit N turns them off.
            vibeYn = vibeYn.isEmpty() ? "Y" : vibeYn;

            String soundYn = WSUtil.getStatus(WSStatusTypeEnum.setSound);
            soundYn = soundYn.isEmpty() ? "Y" : soundYn;


            if(vibeYn.equals("N")) {
                // A one-element pattern holds only a start delay, so the device does not vibrate.
                builder.setVibrate(new long[]{1});//안울림 방식
            }

            if(soundYn.equals("N")){
                builder.setSound(null);
            }


            // With the alarm setting unset or Y, the tap action and toast are added; with any
            // other value, the notification is still posted, only without them.
            if(notiYn.isEmpty() || notiYn.equals("Y")){

                Intent targetIntent = new Intent(ctx, WithPOPRoomActivity.class);
                // Set the targeted Activity to be launched.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                targetIntent.putExtra("reply", "Y");
                targetIntent.putExtra("msgseq", msgSeq);
                targetIntent.putExtra("notification", "Y");


                // A time-based request code gives each PendingIntent its own slot, so its extras
                // do not overwrite an earlier pending one.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);

                mHandler.post(new ToastRunnable(replyBody, msgSeq));

            }

            Notification noti = builder.build();
            NotificationManager nManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app is showing before posting the new one.
            nManager.cancelAll();
            nManager.notify(wprm.getMSGSEQ(), notificationId, noti);
        } catch (Exception e) {
            throw new WSException(e);
        }

        try {
            // Badge errors are swallowed so they cannot fail the call once the notification is
            // posted.
            ShortcutBadger.applyCountOrThrow(ctx, WSModel.getViewCount(ctx));
        } catch (Exception e) {
        }
    }



    /**
     * Carries the reply text and message seq to the main thread and logs a toast failure instead
     * of throwing it.
     */
    private class ToastRunnable implements Runnable {

        private String replyBody;
        private String msgSeq;

        ToastRunnable(String replyBody, String msgSeq){
            this.replyBody = replyBody;
            this.msgSeq = msgSeq;
        }
        public void run(){

            try {
                new WithPOPToast(ctx).showToast(replyBody, 0, msgSeq);
            }  catch (WSException e) {
                WSUtil.saveExceptionInfo(e);
            }

        }
    }
}
