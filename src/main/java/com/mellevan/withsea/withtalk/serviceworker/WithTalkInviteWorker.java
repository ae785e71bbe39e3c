/*
 * Sends a room invite: the constructor only stores the room sequence and friend list, and doWork
 * later wraps them in a WithTalkInviteMessenger and hands it to the service.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

/**
 * - user invite 시에 socket server에 초대 메시지를 보내는 worker
 */
public class WithTalkInviteWorker implements WSSWorker{
	private String roomseq;
	private List<String> friends;

	/**
	 * The list reference is stored as given, so later changes to it show up in the message.
	 */
	public WithTalkInviteWorker(String roomseq, List<String> friends) throws WSException
	{
		try {
			this.roomseq = roomseq;
			this.friends = friends;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	@Override
	public void doWork(WSService ws) {
		try {
			WithTalkInviteMessenger messenger = new WithTalkInviteMessenger(roomseq, friends);
			ws.serviceWork(messenger);
		} catch (Exception e) {
			// A failure while building or sending is logged and swallowed, so the caller gets no
			// signal.
			WSUtil.saveExceptionInfo(e);
		}
	}

}
