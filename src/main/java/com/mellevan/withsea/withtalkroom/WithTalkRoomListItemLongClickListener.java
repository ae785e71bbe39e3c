package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomLastMsgModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkNameActivity;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkExitWorker;

import java.util.List;

/**
 * Long-press menu of a chat room row: rename, alarm on/off and leave, with the same rules as the
 * room's side menu (WithTalkMenuFragment).
 */
public class WithTalkRoomListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private Context context;
	private WSSConnection mConnection;

	public WithTalkRoomListItemLongClickListener(Context context, WSSConnection mConnection) {
		this.context = context;
		this.mConnection = mConnection;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			final WithTalkRoomListModel item = (WithTalkRoomListModel) parent.getItemAtPosition(position);
			String alarm = context.getString("Y".equals(item.getISALARM()) ? R.string.label_alarm_receive_off : R.string.label_alarm_receive_on);
			String[] menus = new String[]{context.getString(R.string.title_activity_with_talk_name), alarm, context.getString(R.string.label_exit)};

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
			builder.setItems(menus, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (which == 0) {
							Intent intent = new Intent(context, WithTalkNameActivity.class);
							intent.putExtra("seq", item.getROOMSEQ());
							context.startActivity(intent);
						} else if (which == 1) {
							WithTalkRoomModel.toggleAlarm(item.getROOMSEQ());
						} else {
							confirmExit(item.getROOMSEQ());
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
		return true;
	}

	private void confirmExit(final String roomseq) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		alert.setTitle(R.string.msg_withtalk_for_exit);
		alert.setMessage(R.string.msg_delete_withtalk_for_exit);
		alert.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					exit(roomseq);
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
		alert.setNegativeButton(R.string.label_no, null);
		AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
	}

	/**
	 * A group room is left through the server first (refused under "M"); a private room with a
	 * partner is left through the web service; every other room is only deleted here.
	 */
	private void exit(String roomseq) throws Exception {
		WithTalkRoomModel room = WithTalkRoomModel.getRoomDataBySeq(roomseq);
		if (room.getROOMKIND().equals("G")) {
			if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
				WSAlert.show(context, context.getString(R.string.msg_withtalk_grouproom_cannot_exit).replace("#place", "Premium"));
				return;
			}
			WithTalkExitWorker worker = new WithTalkExitWorker(context);
			worker.init(roomseq);
			mConnection.work(worker);
		} else if (room.getROOMKIND().equals("P")) {
			List<String> joiners = WithTalkRoomModel.getJoinsSeqList(roomseq);
			if (!joiners.isEmpty() && FriendModel.isPartnerFriend(joiners.get(0))) {
				RoomExitAsyncTask.RoomData roomData = new RoomExitAsyncTask.RoomData();
				roomData.personalSeq = joiners.get(0);
				roomData.roomSeq = roomseq;
				new RoomExitAsyncTask(new RoomExitAsyncTask.CompleteListener() {
					@Override
					public void onComplete(RoomExitAsyncTask.RoomData roomData) {
						try {
							deleteRoom(roomData.roomSeq);
						} catch (Exception e) {
							WSUtil.saveExceptionInfo(e);
						}
					}
				}).execute(roomData);
				return;
			}
		}
		deleteRoom(roomseq);
	}

	private void deleteRoom(String roomseq) throws Exception {
		WithTalkRoomModel.delete(roomseq);
		WithTalkRoomModel.deleteMessageLastRead(roomseq);
		WithTalkRoomLastMsgModel.delete(roomseq);
		WithTalkRoomAdapterManager.getInstance().delete(roomseq);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.mellevan.MAIN_INTENT"));
	}
}
