/*
 * A long press shows a WithPOPRoomLongMenuDialog for the stored room and list. Returning true
 * consumes the press, so no normal click follows.
 */
package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class WithPOPRoomListItemLongClickListener implements View.OnLongClickListener {
	private Context context;
	private String roomseq;
	private ListView listView;
	
	public WithPOPRoomListItemLongClickListener(Context context, String roomseq, ListView listView) {
		this.context = context;
		this.roomseq = roomseq;
		this.listView = listView;
	}

	@Override
	public boolean onLongClick(View view) {
		WithPOPRoomLongMenuDialog wprlmd = new WithPOPRoomLongMenuDialog(context, roomseq, listView);
		wprlmd.show();
		return true;
	}
}
