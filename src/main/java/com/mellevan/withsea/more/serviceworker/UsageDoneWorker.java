/*
 * Sends the usageShoreDone message on a new thread, which copies the year and month stored by init
 * into a UsageDoneMessenger and passes it to the service's serviceWork. doWork does not wait for
 * the thread.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class UsageDoneWorker implements WSSWorker
{
	private Context ctx;
	private String month, year;
	
	public UsageDoneWorker(Context context)
	{
		ctx = context;
	}
	
	/**
	 * Must run before doWork, because the thread reads these fields only when it runs.
	 */
	public void init(String year, String month) 
	{
		this.year = year;
		this.month = month;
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
						UsageDoneMessenger m = new UsageDoneMessenger(ctx);
						m.init(year, month);
						ws.serviceWork(m);
					}
					catch(Exception e)
					{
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
