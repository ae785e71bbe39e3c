/*
 * Opens WithPOPRoomActivity for one message, passing its msgseq and a "reply" extra of "Y" or "N"
 * taken from the flag given at construction.
 */
package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class WithPOPRoomListItemClickListener implements View.OnClickListener {
	private Context context;
	private String msgseq;
	private boolean reply;
	
	public WithPOPRoomListItemClickListener(Context context, String msgseq, boolean reply) {
		this.context = context;
		this.msgseq = msgseq;
		this.reply = reply;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, WithPOPRoomActivity.class); 
		intent.putExtra("msgseq", msgseq);
		if(reply) {
			intent.putExtra("reply", "Y");
		} else {
			intent.putExtra("reply", "N");
		}
		context.startActivity(intent);
		
	}
}
