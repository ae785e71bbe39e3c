package com.mellevan.withsea.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * Spinning progress dialog for a server request, closed by its caller when the answer arrives or
 * by itself when the time limit passes first.
 */
public class WSProgressDialog {

    /**
     * Shows the dialog; it is dismissed after timeout milliseconds if still showing.
     */
    public ProgressDialog show(Context context, String title, String message, boolean indeterminate, long timeout) {
        return show(context, title, message, indeterminate, timeout, null);
    }

    /**
     * As above; when the time limit closes the dialog, a self-diagnosis check of this kind has
     * had no answer, and "com.mellevan.SELF_DIAGNOSIS_DIALOG_INTENT" with extra "kind" reports
     * its failure.
     */
    public ProgressDialog show(final Context context, String title, String message, boolean indeterminate, long timeout, final String kind) {
        final ProgressDialog dialog = ProgressDialog.show(context, title, message, indeterminate);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        return;
                    }
                    dialog.dismiss();
                    if (kind != null) {
                        Intent intent = new Intent("com.mellevan.SELF_DIAGNOSIS_DIALOG_INTENT");
                        intent.putExtra("kind", kind);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }, timeout);
        return dialog;
    }
}
