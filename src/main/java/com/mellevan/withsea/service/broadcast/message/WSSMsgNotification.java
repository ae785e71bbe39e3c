/*
 * Builds and posts a status-bar notification for an incoming WithTalk or WithPop message. sendNoti
 * looks the message up by sequence and applies the user's settings for message preview, alarm,
 * vibration, sound and popup. It then shows a toast on the main thread, forwards the message to an
 * open notification activity by local broadcast, or starts that activity. The looked-up model is
 * kept in wtm or wpm, which ToastRunnable reads later when the main looper runs it. The instance
 * therefore holds state between calls.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.app.Notification;
import android.app.NotificationChannel;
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
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPNotificationActivity;
import com.mellevan.withsea.withPOP.WithPOPToast;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;
import com.mellevan.withsea.withtalk.WithTalkNotificationActivity;
import com.mellevan.withsea.withtalk.WithTalkToast;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;

public class WSSMsgNotification {
    /**
     * Bound to the main looper so the toast runs on the UI thread, whatever thread calls sendNoti.
     */
    private Handler mHandler        = new Handler(Looper.getMainLooper());

    // model
    private WithTalkModel wtm       = null;
    /**
     * Set by sendNoti and read later by ToastRunnable; neither field is reset, so each keeps the
     * last model looked up.
     */
    private WithPOPModel wpm        = null;

    // toast
    private WithTalkToast talkToast = null;
    private WithPOPToast popToast   = null;

    private Context ctx             = null;
    //--------------------------------------------------------------------------------------------

    public WSSMsgNotification(Context ctx) {
        this.ctx    = ctx;
    }
    //--------------------------------------------------------------------------------------------

    private void showToast(){
        // Runs asynchronously, so the runnable sees wtm and wpm as they are when the main looper
        // gets to it, not when this is called.
        mHandler.post(new ToastRunnable());
    }
    //--------------------------------------------------------------------------------------------

    public void sendNoti(String roomseq, String msgSeq, String msgType) throws WSException{
        try{
            // 노티 표시 안함 여부
            // 위드톡이고 현재 열려 있는 방의 메시지인 경우에는 노티를 하지 않음
            if(roomseq.equals(WithTalkRoomActivity.currentRoom) && msgType.equals("WithTalk")){
                return;
            }

            //----------------------------------------------------------------------------------
            // for badge
            //----------------------------------------------------------------------------------
            try{
                // A badge failure is only logged, so the notification is still built.
                ShortcutBadger.applyCountOrThrow(ctx, WSModel.getViewCount(ctx));
                Log.e("badge_ok", "OKOK");
            }catch (Exception e){ Log.e("badge!!", e.toString()); }

            String msgBody  = "";
            String title    = "";
            String roomSeq  = "";
            int nId         = 0;
            Bitmap bitmap   = null;

            // Sum of unread talk messages across all rooms and unread pop messages; it is shown as
            // the notification's content info.
            int badge       = (
                    WithTalkModel.getNotViewCount(WithTalkRoomAdapterManager.WiTalkRoomListType.ALL) +
                            WithPOPModel.getNotViewCount());

            String alarmMsgYn   = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);
            // An unset preview setting counts as "N", meaning the message text is shown.
            alarmMsgYn          = alarmMsgYn.isEmpty() ? "N" : alarmMsgYn;

            if(msgType.equals("WithTalk")){
                wtm = WithTalkModel.getModelByMsgSeq(msgSeq);
                msgBody     = WSUtil.clearCodeString(wtm.getMSGBODY());

                // File messages show a label instead of the body: WFVF gives the voice label, WFMD
                // the video label, and any other kind the picture label.
                if(wtm.getISFILE().equals("Y")){
                    if(wtm.getFILEKIND().equals("WFVF")){ msgBody = ctx.getString(R.string.label_voice_msg); }
                    else if(wtm.getFILEKIND().equals("WFMD")){ msgBody = ctx.getString(R.string.label_video); }
                    else { msgBody = ctx.getString(R.string.label_picture); }
                }
                // 메시지 내역 표시 안할때
                if(alarmMsgYn.equals("Y")){
                    msgBody = ctx.getString(R.string.msg_notification_new_msg);
                }
                title       = wtm.getNAME();
                roomSeq     = wtm.getROOMSEQ();
                // The ids are fixed per type, so notifications are told apart by the tag passed to
                // notify at the end.
                nId         = 1111;
                bitmap      = WSUtil.getCenterCrop(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
            }else if(msgType.equals("WithPop")){
                wpm = WithPOPModel.getModelByMsgSeq(msgSeq);
                // The pop title is put in brackets before the body, e.g. body "hi" becomes "(<pop
                // title>) hi" before it is cleaned.
                msgBody = WSUtil.clearCodeString(String.format("(%s) %s", ctx.getString(R.string.title_activity_withpop), wpm.getMSGBODY()));

                title   = wpm.getNAME();
                roomSeq = wpm.getROOMSEQ();
                nId     = 2222;
                bitmap  = WSUtil.getCenterCrop(FriendModel.getProfilePic(wpm.getSENDERSEQ()));
                // 메시지 내역 표시 안할때
                if(alarmMsgYn.equals("Y")){
                    msgBody = ctx.getString(R.string.msg_notification_new_pop);
                }
            }

            // For any msgType other than the two handled, the title and body stay empty and nId
            // stays 0.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.ic_notifiction)
                    .setContentTitle(title)
                    .setContentText(msgBody)
                    .setLargeIcon(bitmap)
                    .setContentInfo(""+badge);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            builder.setStyle(style.bigText(msgBody));

            // From Android O a notification needs a channel; the channel is created on every call,
            // and creating an existing id again leaves it in place.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupNotificationChannel();
                builder.setChannelId("com.mellevan.withsea");
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notifiction);
            }

            // Pattern in milliseconds: wait 500, vibrate 500, pause 500.
            long[] vibrate = {500,500,500};
            builder.setVibrate(vibrate);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri);

            //----------------------------------------------------------------------------------
            // 알림 여부
            //----------------------------------------------------------------------------------
            String notiYn   = WSUtil.getStatus(WSStatusTypeEnum.setAlarm);
            if(msgType.equals("WithTalk")){
                // A room whose alarm flag is "N" silences this message even when the global alarm
                // is on; any other value keeps the global setting.
                if(!WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ()).getISALARM().equals("N")){
                    // 채팅방에 대한 노티는 꺼져 있지 않음
                } else {
                    notiYn = "N";
                }
            }
            //----------------------------------------------------------------------------------

            //----------------------------------------------------------------------------------
            // 진동 , 소리 체크
            //----------------------------------------------------------------------------------
            String vibeYn   = WSUtil.getStatus(WSStatusTypeEnum.setVibe);
            // Vibration and sound default to on when they are unset.
            vibeYn          = vibeYn.isEmpty() ? "Y" : vibeYn;

            String soundYn  = WSUtil.getStatus(WSStatusTypeEnum.setSound);
            soundYn         = soundYn.isEmpty() ? "Y" : soundYn;

            // The one-element pattern is only a 1 ms initial delay with no vibration after it, so
            // it turns vibration off.
            if(vibeYn.equals("N")) { builder.setVibrate(new long[]{1}); }
            if(soundYn.equals("N")) { builder.setSound(null); }
            //----------------------------------------------------------------------------------

            if(notiYn.isEmpty() || notiYn.equals("Y")){
                Intent targetIntent = null;
                if(msgType.equals("WithTalk")){
                    targetIntent = new Intent(ctx, WithTalkRoomActivity.class);
                }else if(msgType.equals("WithPop")){
                    targetIntent = new Intent(ctx, WithPOPRoomActivity.class);
                }

                // NEW_TASK is needed because ctx may not be an Activity; CLEAR_TOP reuses an
                // existing room screen and clears what is above it.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                targetIntent.putExtra("roomseq", roomSeq);
                targetIntent.putExtra("msgseq", msgSeq);
                targetIntent.putExtra("notification", "Y");

                // A time-based request code gives each notification its own PendingIntent, so
                // FLAG_UPDATE_CURRENT does not replace the extras of earlier ones.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                        (int)System.currentTimeMillis(),
                        targetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);

                String popupMsgYn = WSUtil.getStatus(WSStatusTypeEnum.setPopup);
                // A null popup setting counts as "N"; an empty one is treated the same at the
                // check below.
                popupMsgYn = (popupMsgYn == null) ? "N" : popupMsgYn;

                PowerManager pm;
                pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

                // With the screen on and no popup activity showing, a toast is shown only when
                // popup is off. With the screen off or a popup activity already open, the popup
                // path is taken.
                if(pm.isScreenOn() && !WithTalkNotificationActivity.isOn && !WithPOPNotificationActivity.isOn){
                    if(StringUtils.isEmpty(popupMsgYn) || popupMsgYn.equals("N")){
                        showToast();
                    }
                }else{
                    if(msgType.equals("WithTalk")){
                        if(WithTalkNotificationActivity.isOn){
                            // The popup activity is already running, so the new message is passed
                            // to it by local broadcast instead of opening a second one.
                            Intent i = new Intent("com.mellevan.WITHTALK_MESSAGE_TO_HIDDEN_ACTIVITY_INTENT");
                            i.putExtra("msgseq", msgSeq);
                            LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(i);
                        }else{
                            Intent i = new Intent(this.ctx, WithTalkNotificationActivity.class);
                            // NEW_TASK is needed because ctx may not be an Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            i.putExtra("msgseq", msgSeq);
                            this.ctx.startActivity(i);
                        }
                    }else if(msgType.equals("WithPop")){
                        if(WithPOPNotificationActivity.isOn){
                            Intent i = new Intent("com.mellevan.WITHPOP_MESSAGE_TO_HIDDEN_ACTIVITY_INTENT");
                            i.putExtra("msgseq", msgSeq);
                            LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(i);
                        }else{
                            Intent i = new Intent(this.ctx, WithPOPNotificationActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            i.putExtra("msgseq", msgSeq);
                            this.ctx.startActivity(i);
                        }
                    }
                }
                //----------------------------------------------------------------------------------
            }
            Notification noti = builder.build();
            NotificationManager nManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted, so only the newest message stays in
            // the status bar.
            nManager.cancelAll(); //clear

            if(msgType.equals("WithTalk") && (notiYn.equals("Y") || TextUtils.isEmpty(notiYn))){
                // Talk notifications are tagged by room and pop notifications by message, paired
                // with the fixed id of their type.
                nManager.notify(roomSeq, nId, noti);
            } else if(msgType.equals("WithPop") && (notiYn.equals("Y") || TextUtils.isEmpty(notiYn))){
                nManager.notify(msgSeq, nId, noti);
            }
        }catch(Exception e){
            // Any failure, including a lookup that returns null, is passed to the caller as a
            // WSException.
            throw new WSException(e);
        }
    }
    //--------------------------------------------------------------------------------------------

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupNotificationChannel() {
        // Must match the id passed to setChannelId in sendNoti.
        final String channelId = "com.mellevan.withsea";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "withsea", importance);
        final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }
    //--------------------------------------------------------------------------------------------

    private class ToastRunnable implements Runnable{

        @Override
        public void run() {
            // The toasts are created lazily on the main thread and then reused for the life of
            // this instance.
            if (talkToast == null){
                talkToast = new WithTalkToast(ctx);
            }

            if(popToast == null){
                popToast = new WithPOPToast(ctx);
            }

            try{
                if(wtm != null) {
                    // wtm is checked first, so a talk toast wins when both fields are set. The
                    // toast shows the raw body, without the preview setting or the file labels
                    // applied in sendNoti.
                    talkToast.showToast(WSUtil.clearCodeString(WSUtil.clearCodeString(wtm.getMSGBODY())), 0, wtm.getMSGSEQ());
                } else if(wpm != null){
                    popToast.showToast(WSUtil.clearCodeString(String.format("(%s) %s", ctx.getString(R.string.title_activity_withpop), wpm.getMSGBODY())), 0, wpm.getMSGSEQ());
                }

            } catch (WSException e) {
                e.printStackTrace();
            }
        }
    }
}
