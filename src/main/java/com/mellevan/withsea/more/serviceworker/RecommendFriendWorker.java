/*
 * On a new thread, joins the contact list from WSUtil and sends it as a recommend-friend request
 * through the service's serviceWork. doWork does not wait for the thread to finish.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;

public class RecommendFriendWorker implements WSSWorker
{
	private Context ctx;
	
	public RecommendFriendWorker(Context context)
	{
		ctx = context;
	}
	
	@Override
	public void doWork(final WSService ws) 
	{
		try
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Joined with a pipe separator: entries A and B become "A|B".
						String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");
						RecommendFriendMessenger m = new RecommendFriendMessenger(ctx);
						m.init(phonesStr);
						ws.serviceWork(m);
					}
					catch(Exception e)
					{
						// Errors inside the thread end up here, since the outer catch only covers
						// thread creation and start.
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			}).start();
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}

	}
}
