/*
 * Sends a monthly usage request on a new thread. init stores year, month and the sync flag, and
 * the thread started by doWork builds a UsageMessenger from them. The thread passes that messenger
 * to the service's serviceWork, while doWork returns at once.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class UsageWorker implements WSSWorker
{
	private Context ctx;
	private String month, year;
	private boolean sync;
	
	public UsageWorker(Context context)
	{
		ctx = context;
	}
	
	/**
	 * Call before doWork; the thread reads these fields only when it runs.
	 */
	public void init(String year, String month, boolean sync) 
	{
		this.year = year;
		this.month = month;
		this.sync = sync;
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
						UsageMessenger m = new UsageMessenger(ctx);
						m.init(year, month, sync);
						ws.serviceWork(m);
					}
					catch(Exception e)
					{
						// Failures inside the thread are saved here; the outer catch only covers
						// starting it.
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
