/*
 * On a background thread, joins the contact list from WSUtil into one string and sends it as an
 * invite-friend request through the service. doWork returns as soon as the thread has started.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;

public class InviteFriendWorker implements WSSWorker
{
	private Context ctx;
	
	public InviteFriendWorker(Context context)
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
						// Entries are joined with a pipe, so two entries A and B become "A|B"; the
						// messenger sends this string unchanged.
						String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");
						InviteFriendMessenger m = new InviteFriendMessenger(ctx);
						m.init(phonesStr);
						ws.serviceWork(m);
					}
					catch(Exception e)
					{
						// Failures inside the thread are saved here; the outer catch only covers
						// starting the thread.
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
