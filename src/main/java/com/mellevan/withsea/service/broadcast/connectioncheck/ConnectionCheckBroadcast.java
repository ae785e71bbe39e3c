/*
 * Turns a server connection-check message into the app's satellite connection state. doProcess
 * reads the body's "isConnection" value, saves "satellitesuccess" or "satellitefail" under the
 * connectionStatus status key, and then broadcasts the result locally. The constructor only stores
 * its arguments, so nothing happens until doProcess is called. Errors are rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.connectioncheck;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class ConnectionCheckBroadcast {

	private JSONObject jobj;
	private WSService service;

	public ConnectionCheckBroadcast(JSONObject jobj, WSService service)
	{
		this.jobj = jobj;
		this.service = service;
	}
	
	public void doProcess() throws WSException
	{
		try
		{
			String strIsConnection = JSONUtil.getBodyValue( jobj, "isConnection" );
			// The comparison ignores case, so "TRUE" or "True" count as connected; any other text,
			// including "yes" or "1", counts as disconnected.
			boolean	isConnection = strIsConnection.toLowerCase().equals("true") ? true:false;
			if( isConnection ) WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "satellitesuccess");
			else WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "satellitefail");

			Intent	itnt = new Intent("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT");
			// The boolean extra lets receivers act on the result without reading the stored
			// status.
			itnt.putExtra("isConnection", isConnection );

			// The application context is used, so the broadcast goes only to receivers registered
			// with LocalBroadcastManager in this process.
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
			Log.d("ConnectionCheck", "doProcess  com.mellevan.CONNECTION_STATUS_CHANGE_INTENT");

		}
		catch( Exception e ) { throw new WSException(e); }
		

	}
	

}
