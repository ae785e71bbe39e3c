/*
 * Sends a self-diagnosis response on a new thread, which builds a SelfDiagnosisResponseMessenger
 * and passes it to the given service's serviceWork. doWork returns without waiting for the thread.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SelfDiagnosisResponseWorker implements WSSWorker
{
	private Context ctx;
	
	public SelfDiagnosisResponseWorker(Context context)
	{
		ctx = context;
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
						SelfDiagnosisResponseMessenger m = new SelfDiagnosisResponseMessenger(ctx);
						service.serviceWork(m);
					}
					catch(Exception e)
					{
						// Failures inside the thread are saved here; the outer catch sees only
						// errors from creating or starting the thread.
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
