/*
 * Marks the request named by the body's friendID with status "01" and posts ADD_FRIEND_INTENT
 * carrying that status and ID. Both steps run inside the constructor. If the status change throws,
 * the broadcast is skipped.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.protocol.friend.AddFriendData;

public class WSSAddFriendResponseBroadcast {

	private Context ctx = null;
	private AddFriendData data = null;
	
	private String requestId = "";
	
	public WSSAddFriendResponseBroadcast(Context ctx, AddFriendData data) throws WSException {
		this.ctx = ctx;
		this.data = data;
		
		doProcess();
	}

	/**
	 * 처리 시작
	 * 
	 * @throws WSException
	 */
	private void doProcess() throws WSException {
		initVariable();
		inputFriend();
		doBroadcast();
	}

	/**
	 * 변수 초기화
	 */
	private void initVariable() {
		
		// The body's friendID serves as the request key for both the status change and the
		// broadcast extra.
		this.requestId = this.data.body.friendID;

	}

	/**
	 * 친구 요청 상태 변경
	 * 
	 * @throws WSException
	 */
	private void inputFriend() throws WSException {
		
		try {
			
			FriendAddRequestModel.changeStatus(this.requestId, "01");
			
		} catch(Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 브로드 캐스트 보냄
	 */
	private void doBroadcast() {
		Intent itnt = new Intent("com.mellevan.ADD_FRIEND_INTENT");
		// Across the add-friend handlers, ADD_FRIEND_INTENT receivers tell the outcomes apart by
		// this status extra: "01", "02" or "03".
		itnt.putExtra("status", "01");
		itnt.putExtra("requestId", this.requestId);
		
		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
	}
}
