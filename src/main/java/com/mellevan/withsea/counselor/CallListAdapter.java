/*
 * Binds each waiting call to a row showing the sender's picture and name, the message, the start
 * date and whether it is a call or a transfer. Each bind sets two click handlers: the row opens
 * CounselorCallActivity with the call's keys and type, and the accept button runs
 * CallActionAsyncTask with "A" on the shared service connection. The list contents are changed
 * from outside, through CallListAdapterManager.
 */
package com.mellevan.withsea.counselor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * Calls waiting for the counselor (delayed, missed while busy, transfer received). A tap opens the
 * call screen, where the call is accepted or refused; the accept button accepts at once.
 */
public class CallListAdapter extends ArrayAdapter<CallLogModel> {
	/**
	 * Used as the inflation context, to start the call screen, and to show the progress ring while
	 * accepting.
	 */
	private WSAppCompatActivity activity;
	/**
	 * Handed to CallActionAsyncTask, which sends the accept request through it.
	 */
	private WSSConnection mConnection;

	public CallListAdapter(WSAppCompatActivity activity, ArrayList<CallLogModel> items, WSSConnection mConnection) {
		super(activity, R.layout.sb_counselor_call_row, items);
		this.activity = activity;
		this.mConnection = mConnection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Rows are recycled: a new one is inflated only when none is given, and every view and
			// listener is set again below for the current call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.sb_counselor_call_row, parent, false);
			}
			final CallLogModel clm = getItem(position);

			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			TextView name = (TextView) convertView.findViewById(R.id.sender_name);
			TextView msg = (TextView) convertView.findViewById(R.id.call_msg);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView state = (TextView) convertView.findViewById(R.id.request_status);
			View accept = convertView.findViewById(R.id.accept_btn);

			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setImageBitmap(FriendModel.getProfilePic(clm.getPERSONALSEQ()));
			name.setText(clm.getSENDERNAME());
			msg.setText(WSUtil.clearCodeString(clm.getCONTENT()));
			date.setText(WSUtil.getDateStr(clm.getSTARTDATE()));
			// MIGRATIONRCV labels the row as a transfer; every other status, such as DELAY or
			// WAIT, labels it as a received call.
			if (clm.getSTATUS().equals(CallLogModel.CallStatus.MIGRATIONRCV)) {
				state.setText(R.string.title_partner_call_migrate);
			} else {
				state.setText(R.string.msg_call_receive);
			}

			// The listener captures this row's clm, so setting it again on each bind stops a
			// recycled row from acting on the call it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(activity, CounselorCallActivity.class);
						intent.putExtra("personalSeq", clm.getPERSONALSEQ());
						intent.putExtra("questionSeq", clm.getQUESTIONSEQ());
						// Status 7 is a transfer ("M"), the others a call ("N"), as WSSPartnerCallBroadCast maps them.
						intent.putExtra("callType", clm.getSTATUS().equals(CallLogModel.CallStatus.MIGRATIONRCV) ? "M" : "N");
						activity.startActivity(intent);
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The accepted call stays in the list here, because CallActionAsyncTask
					// deletes only refused calls.
					new CallActionAsyncTask(clm, "A", activity, mConnection, true).execute();
				}
			});
		} catch (Exception e) {
			// A failing bind is logged, and the row is returned as far as it had been filled.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return convertView;
	}
}
