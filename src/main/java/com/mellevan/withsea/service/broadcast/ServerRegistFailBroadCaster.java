/*
 * Sends an in-process local broadcast on the registration-check action with result "regFail",
 * using WithSeaApp's context; any exception while building or sending it is rethrown wrapped in
 * WSException.
 */
package com.mellevan.withsea.service.broadcast;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;

public class ServerRegistFailBroadCaster
{

	public void doProcess() throws WSException
	{
		try
		{
			Intent itnt = new Intent("com.mellevan.REGIST_CHECK_INTENT");
			itnt.putExtra("result", "regFail");
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		} catch(Exception e)
		{
			throw new WSException(e);
		}
	}
}
