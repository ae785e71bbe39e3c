/*
 * Runs one send job on a worker thread: it points the shared send manager at a message sequence,
 * starts its work, and logs any failure instead of throwing.
 */
package com.mellevan.withsea.withPOP;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class PopSendRunnable implements Runnable  
{
	
	private String msgseq = null;
	
	public PopSendRunnable(String msgseq)
	{
		this.msgseq = msgseq;
	}
	
	public void run()
	{
		try
		{			
			WithPOPSendManager sendMgr = WithPOPSendManager.getInstance();
			sendMgr.init(this.msgseq);
			sendMgr.startWork();				
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
