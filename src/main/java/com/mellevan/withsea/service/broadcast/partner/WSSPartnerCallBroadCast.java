/*
 * Handles an incoming call message in a fixed order. It reads the body fields, stores a call log
 * entry and adds it to the shared call list, then sends the main screen an empty local broadcast.
 * Next it posts a notification with sound that opens CounselorCallActivity, also starts that
 * activity directly, and one second later shows a toast. The parsed values live in fields so that
 * the delayed ToastRunnable can still read ctx and personalSeq after doProcess returns.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.counselor.CounselorCallActivity;
import com.mellevan.withsea.counselor.CounselorCallToast;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Handles an incoming call message: logs the call, updates the call list, posts a notification,
 * opens the call screen and shows the call toast.
 */
public class WSSPartnerCallBroadCast {
    private Context ctx = null;
    private JSONObject jobj = null;
    private String personalSeq;
    private String questionSeq;
    private String callType;
    private String senderId;
    private String senderName;
    private String content;
    private String startDate;
    private String fileKind;
    /**
     * Bound to the main looper, so the toast runs on the UI thread whichever thread calls
     * doProcess.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads ctx and personalSeq when it runs, not when it is posted, so a second doProcess within
     * the delay changes what an earlier toast shows. Errors are only logged because nothing on the
     * main loop could catch them.
     */
    private class ToastRunnable implements Runnable {
        @Override
        public void run() {
            try {
                CounselorCallToast toast = new CounselorCallToast(ctx);
                toast.showToast(ctx.getString(R.string.msg_call_receive), Toast.LENGTH_SHORT,personalSeq);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }

    private void showToast(){
        mHandler.postDelayed(new ToastRunnable(),1000);
    }

    public WSSPartnerCallBroadCast(JSONObject jobj) {
        this.jobj = jobj;
    }

    /**
     * _ctx is used only for the toast. The broadcast, notification and activity start all use the
     * application context.
     */
    public void doProcess(Context _ctx) throws WSException {
        try {
            android.os.PowerManager pm = (android.os.PowerManager) WithSeaApp.getContext().getSystemService(Context.POWER_SERVICE);
            ctx = _ctx;
            Context context = WithSeaApp.getContext();
            personalSeq = JSONUtil.getBodyValue(jobj, "personalSeq");
            questionSeq = JSONUtil.getBodyValue(jobj, "questionSeq");
            callType = JSONUtil.getBodyValue(jobj, "callType");
            senderId = JSONUtil.getBodyValue(jobj, "senderId");
            senderName = JSONUtil.getBodyValue(jobj, "senderName");
            content = JSONUtil.getBodyValue(jobj, "content");
            startDate = JSONUtil.getBodyValue(jobj, "callDate");
            fileKind = JSONUtil.getBodyValue(jobj, "fileKind");

            CallLogModel clm = new CallLogModel();
            clm.setPERSONALSEQ(personalSeq);
            clm.setQUESTIONSEQ(questionSeq);
            clm.setSENDERID(senderId);
            clm.setSENDERNAME(senderName);
            clm.setCONTENT(content);
            clm.setSTARTDATE(startDate);
            // Status comes from callType: "N" gives "5" and "M" gives "7". Any other value leaves
            // the status unset, while a null callType throws here, before any log is created.
            if (callType.equals("N")) clm.setSTATUS("5");
            else if (callType.equals("M")) clm.setSTATUS("7");
            clm.setFILEKIND(fileKind);
            CallLogModel.CreateLog(clm);

            CallListAdapterManager.getInstance().insert(clm);

            // Carries no extras and only prompts listeners to refresh.
            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(context).sendBroadcast(itnt);


            FriendModel fm = FriendModel.getFriendDataBySeq(personalSeq);
            Bitmap icon = WSUtil.getCenterCrop(FriendModel.getProfilePic(personalSeq));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notifiction)
                    .setContentTitle(fm.getNAME())
                    .setContentText(context.getString(R.string.msg_call_receive))
                    .setLargeIcon(icon)
                    .setContentInfo("call");

            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.msg_call_receive)));

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            Intent targetIntent = new Intent(context, CounselorCallActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            targetIntent.putExtra("personalSeq", personalSeq);
            targetIntent.putExtra("questionSeq", questionSeq);
            targetIntent.putExtra("callType", callType);

            // A time-based request code gives each call its own PendingIntent. Otherwise
            // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's matching
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            builder.setAutoCancel(true);
            Notification noti = builder.build();
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification is keyed by personalSeq as the tag and questionSeq as the id. A
            // non-numeric questionSeq such as "q1" falls back to 0, so those calls share one slot
            // per partner.
            int notiId = 0;

            try{
                notiId = Integer.parseInt(questionSeq);
            }catch(NumberFormatException nfe){notiId=0;}

            // Cancelling the notification with the same tag and id first makes the new one post
            // afresh instead of updating in place.
            nManager.cancel(personalSeq, notiId);
            nManager.notify(personalSeq, notiId, noti);
            // The call screen opens at once; the notification only reopens it later.
            context.startActivity(targetIntent);
            showToast();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
