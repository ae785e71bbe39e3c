/*
 * Opens WithTalkRoomActivity for the tapped row. The room seq of the row's WithTalkRoomListModel
 * is passed under the "roomseq" extra, and any failure is logged instead of thrown.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.util.WSUtil;

/**
 * Opens the chat room of the tapped row (chat list and the counsel lists).
 */
public class WithTalkRoomListItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;

	public WithTalkRoomListItemClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The cast requires the list's adapter to hold WithTalkRoomListModel items; any other
			// type throws and is logged.
			WithTalkRoomListModel item = (WithTalkRoomListModel) parent.getItemAtPosition(position);
			Intent intent = new Intent(context, WithTalkRoomActivity.class);
			intent.putExtra("roomseq", item.getROOMSEQ());
			context.startActivity(intent);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
