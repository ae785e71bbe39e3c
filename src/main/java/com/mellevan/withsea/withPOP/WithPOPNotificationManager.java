/*
 * Keeps a process-wide list of open notification pop-ups so that a new one can close the old ones.
 * clearPrev finishes and forgets every listed activity and addNoti registers one, both locking on
 * the list.
 */
package com.mellevan.withsea.withPOP;

import java.util.ArrayList;
import java.util.List;

public class WithPOPNotificationManager
{
	private static WithPOPNotificationManager instance;
	private List<WithPOPNotificationActivity> box = new ArrayList<WithPOPNotificationActivity>();

	public synchronized static WithPOPNotificationManager getInstance()
	{
		if (instance == null)
		{
			instance = new WithPOPNotificationManager();
		}

		return instance;
	}

	private WithPOPNotificationManager()
	{

	}

	public void clearPrev()
	{
		synchronized (box)
		{
			for (WithPOPNotificationActivity noti : box)
			{
				noti.finish();
			}
			box.clear();
		}
	}

	public void addNoti(WithPOPNotificationActivity noti)
	{
		synchronized (box)
		{
			box.add(noti);
		}
	}
}
