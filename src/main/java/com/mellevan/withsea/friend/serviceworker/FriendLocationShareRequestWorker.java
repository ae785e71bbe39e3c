/*
 * Hands a FriendLocationShareRequestMessenger for one friend to WSService.serviceWork. friendSeq
 * comes from the constructor and init can replace it; whichever value was set last before doWork
 * is the one sent.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class FriendLocationShareRequestWorker implements WSSWorker
{
	private Context ctx;

	private String friendSeq = null;
	public FriendLocationShareRequestWorker( Context ctx, String friendSeq )
	{
		this.ctx = ctx;
		this.friendSeq = friendSeq;
	}

	public void init( String friendSeq )
	{
		this.friendSeq = friendSeq;
	}

	@Override
	public void doWork( WSService ws )
	{
		try
		{			
			FriendLocationShareRequestMessenger messenger = new FriendLocationShareRequestMessenger();
			
			messenger.init( friendSeq );

			ws.serviceWork( messenger );
		}
		catch( Exception e )
		{
			// Errors are recorded and swallowed, so doWork always returns normally.
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
}
