package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpoproom.WithPOPRoomModel;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

/**
 * Long-press menu of a post room: alarm on/off, and delete the room with all its posts (after a
 * confirmation); deleted posts leave the list at once.
 */
public class WithPOPRoomLongMenuDialog {
	private Context context;
	private String roomseq;
	private ListView listView;

	public WithPOPRoomLongMenuDialog(Context context, String roomseq, ListView listView) {
		this.context = context;
		this.roomseq = roomseq;
		this.listView = listView;
	}

	public void show() {
		try {
			WithPOPRoomModel room = WithPOPRoomModel.getRoomDataBySeq(roomseq);
			String alarm = context.getString("Y".equals(room.getISALARM()) ? R.string.label_alarm_receive_off : R.string.label_alarm_receive_on);
			String[] menus = new String[]{alarm, context.getString(R.string.menu_item_delete)};

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
			builder.setItems(menus, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (which == 0) {
							WithPOPRoomModel.toggleAlarm(roomseq);
						} else {
							confirmDelete();
						}
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	private void confirmDelete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		alert.setMessage(R.string.msg_service_remove_confirm);
		alert.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					WithPOPRoomModel.delete(roomseq);
					removeFromList();
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.mellevan.MAIN_INTENT"));
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
		alert.setNegativeButton(R.string.label_no, null);
		AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
	}

	@SuppressWarnings("unchecked")
	private void removeFromList() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		ArrayAdapter<WithPOPModel> posts = (ArrayAdapter<WithPOPModel>) adapter;
		for (int i = posts.getCount() - 1; i >= 0; i--) {
			if (roomseq.equals(posts.getItem(i).getROOMSEQ())) {
				posts.remove(posts.getItem(i));
			}
		}
		posts.notifyDataSetChanged();
	}
}
