/*
 * Shows a short message in a styled AlertDialog built from the toast_view layout, keeping the
 * latest one in the shared static alertDialog. Every show overload funnels into the five-argument
 * version with default listener null, isAlert false and autoRemove true unless given. That version
 * dismisses the previous dialog, colors the text by the alert flag, shifts the window up by 400,
 * and, when autoRemove is set, starts a timer thread that dismisses the dialog after four seconds.
 * Any failure, such as an unknown string resource id, is rethrown wrapped in WSException.
 */
package com.mellevan.withsea.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

/**
 * 토스트 메세지를 간편하게 쓰기 위한 클래스입니다.<br>
 */
public class WSAlert {

    /**
     * Latest dialog created by show; each call replaces it after dismissing the previous one, so
     * only one of these dialogs stays open at a time.
     */
    public static AlertDialog alertDialog = null;
    public static Thread alertThread = null;
    /**
     * Id of the newest timer thread; a timer dismisses its dialog only if its id still matches.
     * Example: show A at 0s, show B at 2s; A's timer wakes at 4s, sees B's id and does nothing;
     * B's timer closes B at 6s.
     */
    public static long threadId = 0;

    public static void show(Context ctx, int res) throws WSException {
        try {
            show(ctx, ctx.getString(res));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg) throws WSException {
        try {
            show(ctx, msg, null, false, true);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, boolean alert) throws WSException {
        try {
            show(ctx, msg, null, alert, true);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, boolean alert, boolean autoRemove) throws WSException {
        try {
            show(ctx, msg, null, alert, autoRemove);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, DialogInterface.OnDismissListener listener) throws WSException {
        try {
            show(ctx, msg, listener, false, true);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, int res, DialogInterface.OnDismissListener listener) throws WSException {
        try {
            show(ctx, ctx.getString(res), listener, false, true);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, DialogInterface.OnDismissListener listener, boolean isAlert, boolean autoRemove) throws WSException {
        try {
            // Dismissing first keeps dialogs from stacking when messages arrive in quick
            // succession.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_view, null);

            TextView alert_content = (TextView) view.findViewById(R.id.alertContent);

            if(isAlert){
                alert_content.setTextColor(ctx.getResources().getColor(R.color.C_accent_alarm));
            }else{
                alert_content.setTextColor(ctx.getResources().getColor(R.color.C_white));
            }

            alert.setView(view);
            alert_content.setText(msg);

            alertDialog = alert.create();
            alertDialog.setCanceledOnTouchOutside(true);

            if (listener != null) {
                alertDialog.setOnDismissListener(listener);
            }

            // The window exists only after create(), so the vertical offset must be set between
            // create() and show().
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.y = -400;
            alertDialog.getWindow().setAttributes(params);

            alertDialog.show();

            AlertDialogCustomUtil.alertDialogButtonCustom(alertDialog);

            // With autoRemove false, no new thread starts and threadId keeps the previous timer's
            // id.
            if (autoRemove) {
                alertThread = new Thread(new ToastRunnable(alertDialog));
                threadId = alertThread.getId();
                alertThread.start();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private static class ToastRunnable implements Runnable {
        private final AlertDialog dialog;

        ToastRunnable(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(4000);

                // A later show with autoRemove true changes threadId, so this timer leaves its
                // dialog open.
                if (WSAlert.threadId == Thread.currentThread().getId()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // An interrupted sleep or a failed dismiss is logged, since this background thread
                // has no caller to throw to.
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
