/*
 * Takes no request data: doWork wraps a new OldFriendRequestMessenger around the stored context,
 * passes it to WSService.serviceWork, and records any exception instead of rethrowing it.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class OldFriendRequestWorker implements WSSWorker
{
	private Context ctx;
	
	public OldFriendRequestWorker( Context ctx )
	{
		this.ctx = ctx;
	}

	@Override
	public void doWork( WSService ws )
	{
		try
		{
			OldFriendRequestMessenger messenger = new OldFriendRequestMessenger( ctx );

			ws.serviceWork( messenger );
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}

}
