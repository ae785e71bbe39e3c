/*
 * Sends the location-share message to a friend on a new thread, so doWork returns before
 * WSService.serviceWork runs. init supplies the friend seq and must come first; the thread reads
 * the field when it runs.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class FriendLocationShareMessageWorker implements WSSWorker
{
	private Context ctx;

	private String friendSeq = null;
	public FriendLocationShareMessageWorker( Context ctx )
	{
		this.ctx = ctx;
	}

	public void init( String friendSeq )
	{
		this.friendSeq = friendSeq;
	}

	@Override
	public void doWork( final WSService ws )
	{
		try
		{
			// ws is final so the runnable can capture it. Exceptions inside the thread cannot
			// reach the outer catch, so they are recorded within run itself.
			Thread t = new Thread(new Runnable() {
			    @Override
			    public void run()
			    {
			    	try{
			    		FriendLocationShareMsgMessenger messenger = new FriendLocationShareMsgMessenger( ctx, friendSeq );
			    		ws.serviceWork( messenger );
					}
					catch( Exception e )
					{
						WSUtil.saveExceptionInfo( new WSException( e ) );
					}
			    }
			});
			t.start();
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
}
