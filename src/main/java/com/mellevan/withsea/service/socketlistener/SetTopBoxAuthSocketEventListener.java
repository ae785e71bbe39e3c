/*
 * Relays JSON messages from a set-top box authentication connection to SetTopBoxAuthBroadCaster
 * and reports disconnection. dataIn ignores "p" and empty messages. It parses the rest as JSON and
 * dispatches each one by the "work" value in its server header. On disconnect, the
 * AfterSocketDisconnected callback passed to the constructor runs; all other socket events are
 * ignored.
 */
package com.mellevan.withsea.service.socketlistener;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.service.broadcast.SetTopBoxAuthBroadCaster;
import com.mellevan.withsea.settopboxauth.AfterSocketDisconnected;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import teltetix.Ipport;
import teltetix.IpportConnectedEvent;
import teltetix.IpportConnectionStatusEvent;
import teltetix.IpportDataInEvent;
import teltetix.IpportDisconnectedEvent;
import teltetix.IpportErrorEvent;
import teltetix.IpportEventListener;
import teltetix.IpportReadyToSendEvent;
import teltetix.IpportSSLServerAuthenticationEvent;
import teltetix.IpportSSLStatusEvent;

import org.json.JSONObject;

public class SetTopBoxAuthSocketEventListener implements IpportEventListener
{
	private Ipport setTopBoxAuthIp;

	private Context ctx;

	private JSONObject serverjson;

	AfterSocketDisconnected afterSocketDisconnected;

	public SetTopBoxAuthSocketEventListener(Ipport setTopBoxIp, JSONObject serverjson, Context ctx, AfterSocketDisconnected afterSocketDisconnected)
	{
		this.setTopBoxAuthIp = setTopBoxIp;
		this.ctx = ctx;
		this.serverjson = serverjson;
		this.afterSocketDisconnected = afterSocketDisconnected;
	}

	@Override
	public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent evt)
	{

	}

	@Override
	public void SSLStatus(IpportSSLStatusEvent evt)
	{

	}

	@Override
	public void connected(IpportConnectedEvent evt)
	{

	}

	@Override
	public void connectionStatus(IpportConnectionStatusEvent evt)
	{

	}

	@Override
	public void dataIn(IpportDataInEvent evt)
	{
		String text_str = new String(evt.text);
		try
		{
			// Any text other than "p" or empty text is dispatched; a parse or dispatch failure is
			// saved together with the raw text.
			if ( !text_str.equals("p") && !text_str.equals("") && !text_str.isEmpty() )
			{
				doBroadCast(text_str);
			}
		}
		catch (Exception e)
		{
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("text", text_str);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}
	}

	@Override
	public void disconnected(IpportDisconnectedEvent evt)
	{
		// Runs on every disconnect whatever its cause, since no status or error code is checked.
		afterSocketDisconnected.doAfter();
	}

	@Override
	public void error(IpportErrorEvent evt)
	{
	}

	@Override
	public void readyToSend(IpportReadyToSendEvent evt)
	{

	}

	/**
	 * Runs on the socket callback's own thread, unlike SocketListener, which dispatches on a new
	 * thread; malformed JSON or a missing header raises a WSException for dataIn to record.
	 */
	private void doBroadCast(String str) throws Exception
	{
		try
		{
			JSONObject jobj = new JSONObject(str);
			String work = (String)JSONUtil.getServerHeader(jobj).get("work");
			SetTopBoxAuthBroadCaster.broadcast(ctx, work, jobj);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
}
