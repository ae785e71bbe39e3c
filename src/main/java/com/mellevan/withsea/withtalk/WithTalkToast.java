/*
 * Shows a message preview as a toast near the top of the screen, with the sender's name, picture
 * and text. showToast loads the message by its sequence and reuses or inflates the custom view. It
 * picks the text the same way as the pop-up activity: the body, a file-kind label, or the generic
 * text when the alarm-message setting is "Y". Any failure is rethrown as a WSException carrying
 * the loaded model.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkToast extends Toast {
    /**
     * Context used for the inflater and for string lookups.
     */
    Context ctx;

    public WithTalkToast(Context context) {
        super(context);

        ctx = context;
    }

    public void showToast(String body, int duration, String msgseq) throws WSException {
        WithTalkModel wtm = null;

        try {
            wtm = WithTalkModel.getModelByMsgSeq(msgseq);

            Bitmap picsrc = FriendModel.getProfilePic(wtm.getSENDERSEQ());

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = getView();

            // The layout is inflated only the first time, so a repeated showToast on the same
            // instance updates the existing views.
            if (v == null) {
                v = inflater.inflate(R.layout.withtalk_notification_toast, (ViewGroup) getView(), false);
                setView(v);
            }

            TextView name = (TextView) v.findViewById(R.id.name);
            // The name comes from the message model, not from the friend record.
            name.setText(wtm.getNAME());

            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(body);

            ImageView iv = (ImageView) v.findViewById(R.id.pic);
            // If no profile picture exists, the null bitmap clears the image.
            iv.setImageBitmap(picsrc);

            if (wtm.getISFILE().equals("Y")) {
                if (wtm.getFILEKIND().equals("WFVF")) {
                    text.setText(ctx.getString(R.string.label_voice_msg));
                }
                else {
                    if (wtm.getFILEKIND().equals("WFMD")) {
                        text.setText(ctx.getString(R.string.label_video) );
                    }
                    else {
                        text.setText(ctx.getString(R.string.label_picture) );
                    }
                }
            }
            else {
                // Only non-file messages force the text visible; file messages keep the visibility
                // set by the layout.
                text.setVisibility(TextView.VISIBLE);
            }

            String alarmMsgYn = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);

            alarmMsgYn = (alarmMsgYn.isEmpty())? "N" : alarmMsgYn;
            // An empty setting counts as "N"; "Y" replaces the body or the label with the generic
            // new-message text.
            if(alarmMsgYn.equals("Y")) text.setText(ctx.getString(R.string.msg_notification_new_msg));

            show(this, duration);
        }

        catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        }
    }

    private void show(final Toast toast, final int duration) {
        // The toast spans the full width, with its top edge 100 pixels down from the top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 100);
        toast.setDuration(duration);
        toast.show();
    }
}
