/*
 * Sends a usage-volume request on a new thread. init stores year, month, the sync flag and pik.
 * The thread started by doWork copies these into a UsageDataMessenger and passes it to the
 * service's serviceWork.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class UsageDataWorker implements WSSWorker 
{
	private Context ctx;
	private String year, month, pik;
	private boolean sync;
	
	public UsageDataWorker(Context context)
	{
		ctx = context;
	}
	
	/**
	 * Call before doWork; the thread reads these fields when it runs, not when doWork is called,
	 * so a later init can change what is sent.
	 */
	public void init(String year, String month, boolean sync, String pik) 
	{
		this.year = year;
		this.month = month;
		this.sync = sync;
		this.pik = pik;		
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
						UsageDataMessenger m = new UsageDataMessenger(ctx);
						m.init(year, month, sync, pik);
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
