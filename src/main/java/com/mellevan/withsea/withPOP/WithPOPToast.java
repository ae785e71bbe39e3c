/*
 * Shows a toast for one stored WithPOP message: it looks up the message model by sequence, fetches
 * the bitmap for the sender sequence, inflates the notification layout and fills in the name, the
 * message text and the picture, then places the toast full width at the top of the screen. The
 * text is either the given body or a fixed notification string, depending on a stored alarm
 * setting. Any failure is rethrown as WSException carrying the model.
 */
package com.mellevan.withsea.withPOP;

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
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPToast extends Toast {
	
	Context ctx;
	
	public WithPOPToast(Context context) {
		super(context);
		ctx = context;
	}
	
	public void showToast(String body, int duration,String msgseq) throws WSException{
		WithPOPModel wpm = null;
		try {
				wpm = WithPOPModel.getModelByMsgSeq(msgseq);
				Bitmap picsrc = FriendModel.getProfilePic(wpm.getSENDERSEQ());
		        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // attachToRoot is false, so the view stays detached until show passes it to
		        // setView.
		        View v = inflater.inflate(R.layout.withpop_notification_toast, (ViewGroup) getView(), false);
		        
		        TextView name = (TextView)v.findViewById(R.id.name);
		        name.setText(wpm.getNAME());
		        
		        TextView text = (TextView)v.findViewById(R.id.text);
		        String alarmMsgYn = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);
		        // An empty setting counts as "N"; only an exact "Y" replaces the body with the
		        // fixed string.
		        alarmMsgYn = alarmMsgYn.isEmpty() ? "N" : alarmMsgYn;
		        if(alarmMsgYn.equals("Y")) {
		        	text.setText(ctx.getString(R.string.msg_notification_new_pop));
		        } else {
		        	text.setText(body);
		        }
		        
		        ImageView iv = (ImageView)v.findViewById(R.id.pic);  
		        iv.setImageBitmap(picsrc);
		        
		        text.setVisibility(View.VISIBLE);
		        
		        show(this,v,duration);
		} catch (Exception e) {
	 		// wpm is still null here if the model lookup itself failed.
	 		throw new WSException(e).setExceptionData(wpm);
		}
	}
	
	private void show(Toast toast,View v,int duration) {
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,0,100);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
	}
	
}
