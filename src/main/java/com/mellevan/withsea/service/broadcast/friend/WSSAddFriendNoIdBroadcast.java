/*
 * Marks the add-friend request named in the message body with status "03" and runs the add-by-ID
 * completion worker for it. It then posts ADD_FRIEND_INTENT carrying "03" and the request ID. All
 * of this runs inside the constructor. If the status change or the worker throws, a WSException
 * leaves the constructor and no broadcast is sent.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.more.serviceworker.AddFriendByIdCompleteWorker;
import com.mellevan.withsea.protocol.friend.AddFriendNoIdData;
import com.mellevan.withsea.service.WSService;

public class WSSAddFriendNoIdBroadcast {

	private Context ctx = null;
	private AddFriendNoIdData md = null;
	private WSService service;
	
	private String requestId = "";

	public WSSAddFriendNoIdBroadcast(Context ctx, AddFriendNoIdData md, final WSService service) throws WSException {
		this.ctx = ctx;
		this.md = md;
		this.service = service;
		
		doProcess();
	}

	/**
	 * 처리 시작
	 * 
	 * @throws WSException
	 */
	private void doProcess() throws WSException {
		initVariable();
		updateRequest();
		doBroadcast();
	}

	/**
	 * 변수 초기화
	 */
	private void initVariable() {
		
		this.requestId = this.md.body.requestId;

	}

	/**
	 * 친구 요청 상태 변경
	 * 
	 * @throws WSException
	 */
	private void updateRequest() throws WSException {
		
		try {
			
			// The status is changed before the worker runs, so a worker failure leaves the request
			// already set to "03".
			FriendAddRequestModel.changeStatus(this.requestId, "03");
			
			AddFriendByIdCompleteWorker worker = new AddFriendByIdCompleteWorker(ctx, requestId);
			worker.doWork(this.service);
			
		} catch(Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 브로드 캐스트 보냄
	 */
	private void doBroadcast() {
		Intent itnt = new Intent("com.mellevan.ADD_FRIEND_INTENT");
		// The same status is used as the one stored, so receivers see the state now held by the
		// request.
		itnt.putExtra("status", "03");
		itnt.putExtra("requestId", this.requestId);
		
		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
	}
}
