/*
 * Manages one shared voice-message dialog through static state. show dismisses any dialog still
 * held, builds a new one from the popup layout with the message, an optional image and a text
 * color, and stores it in alertDialog. changeDialogInfo updates the stored dialog's text and image
 * in place. hide dismisses the dialog and clears the reference, so isAlertDialog then returns
 * false.
 */
package com.mellevan.withsea.withtalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkVoiceMessage {
    /**
     * Holds the most recent dialog; it is null before the first show and after hide.
     */
    public static AlertDialog alertDialog;
    public static Thread alertThread;

    public static void show(Context ctx, String msg) throws WSException {
        try {
            // -1 means no image, so the layout's image is left as it is.
            show(ctx, msg, null, false, -1);
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, int image) throws WSException {
        try {
            show(ctx, msg, null, false, image);
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void show(Context ctx, String msg, DialogInterface.OnDismissListener listener, boolean isAlert, int image) throws WSException {
        try {
            // Only one dialog is kept, so the previous one is dismissed before it is replaced.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.withtalk_voice_message_popup, null);

            TextView alert_content = (TextView) view.findViewById(R.id.alertContent);

            // isAlert picks the alert color over the default text color.
            if (isAlert) {
                alert_content.setTextColor(ctx.getResources().getColor(R.color.color_voice_alert));
            }
            else {
                alert_content.setTextColor(ctx.getResources().getColor(R.color.color_voice_text_defult));
            }

            // Any value other than -1 is treated as a drawable resource id.
            if (image != -1) {
                ImageView alert_image = (ImageView) view.findViewById(R.id.alertImage);
                alert_image.setImageResource(image);
            }

            alert.setView(view);


            alert_content.setText(msg);

            alertDialog = alert.create();

            alertDialog.setCanceledOnTouchOutside(true);

            if (listener != null) {
                alertDialog.setOnDismissListener(listener);
            }

            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

            // Shifts the window 400 pixels up from its default position.
            params.y = -400;

            alertDialog.getWindow().setAttributes(params);
            alertDialog.show();
            // The transparent background and the cleared dim flag are applied once the dialog is
            // showing, so the screen behind it is not darkened.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Starts an empty thread that runs nothing
            alertThread = new Thread();

            alertThread.start();
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static void hide() throws WSException {
        try {
            // With no dialog stored this throws a NullPointerException, which is logged instead of
            // reaching the caller.
            alertDialog.dismiss();

            alertDialog = null;
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public static boolean isAlertDialog() {
        // Checks only the stored reference, not whether the dialog is still on screen.
        return alertDialog != null;
    }

    public static void changeDialogInfo(String message, int image) throws WSException {
        try {
            if (alertDialog != null) {
                // The ids are looked up in the dialog's inflated popup layout; with no dialog
                // stored, nothing changes.
                TextView alert_content = (TextView) alertDialog.findViewById(R.id.alertContent);
                alert_content.setText(message);

                ImageView alert_image = (ImageView) alertDialog.findViewById(R.id.alertImage);
                alert_image.setImageResource(image);
            }
        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
