/*
 * Sends a self-diagnosis request on a new thread, using the kind given at construction. The thread
 * builds a SelfDiagnosisMessenger with that kind and passes it to the service's serviceWork.
 * doWork returns as soon as the thread starts.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SelfDiagnosisWorker implements WSSWorker
{
	private Context ctx;
	/**
	 * Passed unchanged to the messenger, which sends it as the kind body field.
	 */
	private String kind;
	
	public SelfDiagnosisWorker(Context context, String kind)
	{
		this.ctx = context;
		this.kind = kind;
	}

	@Override
	public void doWork(final WSService service) 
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
						SelfDiagnosisMessenger m = new SelfDiagnosisMessenger(ctx, kind);
						service.serviceWork(m);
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
