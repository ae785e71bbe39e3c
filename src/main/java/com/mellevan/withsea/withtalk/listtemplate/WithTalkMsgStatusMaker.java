/*
 * Sets the status text view and resend layout of a sent message from the SENDSTATUS captured at
 * construction. Statuses "0" and "1" show the same casting icon with empty text, "3" shows the
 * resend layout tagged with the message sequence, and any other value shows plain status text with
 * no icon.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

public class WithTalkMsgStatusMaker {

	WithTalkModel wtm;
	TextView msgStatus;
	String sendStatus;
	LinearLayout resendLayout;
	Context ctx;
	
	public WithTalkMsgStatusMaker(Context ctx, WithTalkModel wtm, TextView msgStatus, LinearLayout resendLayout) {
		
		this.wtm = wtm;
		this.msgStatus = msgStatus;
		// The status is read once here, so a later change to wtm needs a new maker; a null status
		// throws in make and is wrapped with the model.
		this.sendStatus = wtm.getSENDSTATUS();
		this.resendLayout = resendLayout;
		this.ctx = ctx;
	}
	
	public void make() throws WSException {
		
		try {

			if (this.sendStatus.equals("0")) {
				
				this.msgStatus.setVisibility(View.VISIBLE);
				
				this.resendLayout.setVisibility(View.GONE);
				
				msgStatus.setText("");
				
				msgStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.witalk_casting, 0, 0, 0);
			}
			else if (this.sendStatus.equals("1")) {
				
				this.msgStatus.setVisibility(View.VISIBLE);
				
				this.resendLayout.setVisibility(View.GONE);
				
				msgStatus.setText("");
				
				msgStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.witalk_casting, 0, 0, 0);
			}
			else if (this.sendStatus.equals("3")) {
				
				this.msgStatus.setVisibility(View.GONE);
				
				this.resendLayout.setVisibility(View.VISIBLE);
				this.resendLayout.setTag(wtm.getMSGSEQ());
				
				ImageView resend = (ImageView) this.resendLayout.findViewById(R.id.resend);
				resend.setTag(wtm.getMSGSEQ());
				
				this.msgStatus.setText(this.ctx.getResources().getString(R.string.label_send_fail));
			}
			else {

				// The icon is cleared but the text is kept, so the read count set by the caller
				// shows.
				this.msgStatus.setVisibility(View.VISIBLE);
				
				this.resendLayout.setVisibility(View.GONE);
				
				msgStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		catch(Exception e) {
			throw new WSException(e).setExceptionData(this.wtm);
		}
	}
	
}
