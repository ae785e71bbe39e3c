/*
 * Sends the exit request off the calling thread: doWork starts a new thread that builds an
 * ExitMessenger and passes it to the service's serviceWork, then returns without waiting.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class ExitWorker implements WSSWorker
{
	private Context ctx;
	
	public ExitWorker(Context context)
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
						ExitMessenger m = new ExitMessenger(ctx);
						ws.serviceWork(m);
					}
					catch(Exception e)
					{
						// Errors inside the thread are saved here, because the outer catch only
						// sees errors from creating or starting the thread.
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
