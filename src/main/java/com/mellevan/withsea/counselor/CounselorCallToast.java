/*
 * Shows a custom toast at the top of the screen with a friend's name, profile picture and a given
 * message. showToast builds or reuses the toast view, fills it, and passes it to show, which sets
 * position and duration before displaying it.
 */
package com.mellevan.withsea.counselor;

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

public class CounselorCallToast extends Toast{

	Context ctx;
	public CounselorCallToast(Context context) {
		super(context);
		ctx=context;
	}
        
    public void showToast(String body, int duration, String personalSeq) throws WSException {
    	
    	FriendModel fm = null;
        try {
        	fm = FriendModel.getFriendDataBySeq(personalSeq);
        	Bitmap picsrc = null;
        	picsrc = FriendModel.getProfilePic(personalSeq);
    		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated only on the first call; later calls on the same toast refill
            // the existing name, text and picture views.
            View v = getView();
            if (v == null) {
            	v = inflater.inflate(R.layout.partner_call_notification_toast, (ViewGroup) getView(), false);
            	setView(v);
            }
            TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(fm.getNAME());
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(body);
            ImageView iv = (ImageView) v.findViewById(R.id.pic);
            iv.setImageBitmap(picsrc);
            show(this, duration);
        } catch (Exception e) {
            // Any failure is rethrown as WSException carrying the friend record, which is still
            // null if the lookup itself failed.
            throw new WSException(e).setExceptionData(fm);
        }
    }

    private void show(Toast toast, int duration) {
        // Pinned to the top, stretched across the width and 100 pixels down.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 100);
        toast.setDuration(duration);
        toast.show();
    }
}
