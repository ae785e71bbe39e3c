/*
 * Sends a cancel-sharing message for the friend given at construction by wrapping that friend in a
 * FriendLocationShareCancelMessenger for WSService.serviceWork; errors are recorded, not rethrown.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class FriendLocationShareCancelWorker implements WSSWorker
{
	private Context ctx;

	/**
	 * Set only in the constructor, so each worker instance serves one friend.
	 */
	private String friendSeq = null;
	public FriendLocationShareCancelWorker( Context ctx, String friendSeq )
	{
		this.ctx = ctx;
		this.friendSeq = friendSeq;
	}

	@Override
	public void doWork( WSService ws )
	{
		try
		{
			FriendLocationShareCancelMessenger messenger = new FriendLocationShareCancelMessenger( ctx, friendSeq );

			ws.serviceWork( messenger );
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
}
