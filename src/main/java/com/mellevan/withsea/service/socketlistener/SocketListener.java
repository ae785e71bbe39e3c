/*
 * Handles events on the main server connection. dataIn stamps the receive time and, when the
 * current place is MPS, refreshes the MPS check status. It unpacks compressed payloads and hands
 * each meaningful JSON message to WSBroadCaster on a new thread, keyed by the "work" value in its
 * header. disconnected announces the loss, clears the socket-authenticated flag, sends the
 * connection-failure intent and resets the sailing manager's touch-close state. Other events are
 * only logged.
 */
package com.mellevan.withsea.service.socketlistener;

import android.util.Log;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.broadcast.WSBroadCaster;
import com.mellevan.withsea.service.sailing.SailingModeTimer;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.JsonCsvConverter;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.util.WSZip;

import teltetix.IpportConnectedEvent;
import teltetix.IpportConnectionStatusEvent;
import teltetix.IpportDataInEvent;
import teltetix.IpportDisconnectedEvent;
import teltetix.IpportErrorEvent;
import teltetix.IpportEventListener;
import teltetix.IpportReadyToSendEvent;
import teltetix.IpportSSLServerAuthenticationEvent;
import teltetix.IpportSSLStatusEvent;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class SocketListener implements IpportEventListener
{
	public SocketListener()
	{
	}

	@Override
	public void readyToSend(IpportReadyToSendEvent evt)
	{
		Log.d("WSCON", "readytosend");
	}

	@Override
	public void error(IpportErrorEvent evt)
	{
		Log.d("WSCON", "SocketListener, error : " + evt.errorCode + ", " + evt.description);
	}

	@Override
	public void disconnected(IpportDisconnectedEvent evt)
	{
		Log.d("WSCON", "SocketListener, disconnected");

		WSUtil.saveLog("socketDisconnect", "!");

		try
		{
			// disBroadcast catches its own exceptions, so the status flag, failure intent and
			// sailing reset still run when the broadcast fails.
			disBroadcast();
			WSUtil.setStatus(WSStatusTypeEnum.isSocketAuthed, "N");

			WSService.connectionFailSendIntent();

			SailingManager.getInstance().resetTouchClose();
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void dataIn(IpportDataInEvent evt)
	{
		try
		{
			// The receive time is recorded first, for every message, including "p" and messages
			// that later fail to parse.
			WSServerConnector.getInstance().setLatestReceiveTime();

			// When the place status is "MPS", any incoming data resets the last check time to now
			// and the check step back to FIVE_M.
			if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS"))
			{
				WSUtil.saveLog("SailingModeTimer", "SocketListener DataIn");
				WSUtil.setStatus(WSStatusTypeEnum.mpsLastUdpCheckTime, "" + new Date().getTime());
				WSUtil.setStatus(WSStatusTypeEnum.mpsUdpCheckStep, SailingModeTimer.CheckTerm.FIVE_M.toString());
			}

			String text = "";
			// Payloads of 20 bytes or fewer are never treated as compressed, so the three-byte
			// prefix test only runs on messages of at least 21 bytes.
			if (evt.text.length > 20)
			{
				// payloads prefixed with "MPS" are compressed
				byte[] wsZipHeader = Arrays.copyOfRange(evt.text, 0, 3);
				try
				{
					if (Arrays.equals("MPS".getBytes("UTF-8"), wsZipHeader))
					{
						// The body after the three prefix bytes is decoded by WSZip, and its
						// original bytes are converted from CSV to JSON text.
						byte[] wsZipBody = Arrays.copyOfRange(evt.text, 3, evt.text.length);

						WSZip.ZipResult ret = WSZip.decode(wsZipBody);
						text = JsonCsvConverter.CsvJsonConvert(ret.oriByte);
					}
					else
					{
						text = new String(evt.text);
					}
				}
				catch (Exception e)
				{
					// If decoding fails, text stays empty and the filter below drops the message.
					WSUtil.saveExceptionInfo(e);
				}
			}
			else
			{
				text = new String(evt.text);
			}

			final String text_str = text;

			try
			{
				// "p", empty text and the literal "null" are not broadcast, and of these only "p"
				// is logged.
				if (!text_str.equals("p") && !text_str.equals("") && !text_str.equals("null") && !text_str.isEmpty())
				{
					// Dispatch runs on a separate thread so the socket callback returns without
					// waiting on broadcast work; broadcasts from successive messages can therefore
					// run at the same time and finish in any order.
					Thread t = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								doBroadCast(text_str);
							}
							catch (Exception e)
							{
								WSUtil.saveExceptionInfo(e);
							}
						}
					});

					t.start();

				}
				else if (text_str.equals("p"))
				{
					WSUtil.saveLog("dataIn", "P");
				}
			}
			catch (Exception e)
			{
				WSExceptionDefaultData data = new WSExceptionDefaultData();
				data.inputData("text", text_str);
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
			}

			// Reached for every message that gets this far, including ignored ones.
			WSUtil.setStatus(WSStatusTypeEnum.disconnectViewYN, "N");
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(e);
		}
	}

	@Override
	public void connectionStatus(IpportConnectionStatusEvent evt)
	{
		Log.i("WSCONStatus", evt.toString());
	}

	@Override
	public void connected(IpportConnectedEvent evt)
	{
		Log.i("WSCONonnected", evt.toString());
	}

	@Override
	public void SSLStatus(IpportSSLStatusEvent evt)
	{
		Log.i("WSCONSSLStatus", evt.toString());
	}

	@Override
	public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent evt)
	{
		Log.i("WSCONSSLServerAuth", evt.toString());
	}

	private void disBroadcast()
	{
		try
		{
			WSBroadCaster.sendSeverDisconnectResult(WithSeaApp.getContext());
		}
		catch (Exception e)
		{
			Log.e("disBroadcastException", e.toString());
		}
	}

	private void doBroadCast(String str) throws Exception
	{
		try
		{
			JSONObject jobj = new JSONObject(str);
			String work = (String)JSONUtil.getServerHeader(jobj).get("work");

			// A new WSService is created for each dispatched message.
			WSBroadCaster.broadcast(WithSeaApp.getContext(), work, jobj, new WSService());
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
}
