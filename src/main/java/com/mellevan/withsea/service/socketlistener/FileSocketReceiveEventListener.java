/*
 * Receives a file over an `Ipport` socket as a two-phase exchange. `readyToSend` sends the request
 * JSON. The first reply is parsed as JSON whose body field `fileSize` holds either the no-file
 * marker or the total size; the listener answers with a READY message carrying `prevFileSize` and
 * switches to streaming. Each later chunk goes to the messenger, with the running total echoed
 * back on each 1,000,000-byte boundary. The socket is closed once that total reaches `fileSize`,
 * and an earlier disconnect is reported as a failure unless no file was signalled.
 */
package com.mellevan.withsea.service.socketlistener;

import android.content.Context;
import android.util.Log;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileReceiveReady;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSocketReceiveEventListener implements IpportEventListener
{
	/**
	 * Set to null after completion or the no-file reply, so later events must not rely on it.
	 */
	private Ipport fileIp;

	private WSService service;

	private JSONObject requestJson;

	/**
	 * Acknowledgement interval: the running total is sent back only when it is an exact multiple
	 * of this value.
	 */
	private final int bundleSize = 1000000;

	private WSSFileReceiveMessenger wssw;

	/**
	 * `fileSize` stays 0 until the header is parsed; `disconnected` uses that 0 to tell that no
	 * header ever arrived.
	 */
	private long fileSize = 0;
	private long sentByte = 0;

	/**
	 * `BEFORE` until the header is fully handled, then `ING` for all further data.
	 */
	private int STATUS = 0;

	private final int BEFORE = 0;
	private final int ING = 1;
	/**
	 * Suppresses the failure report in `disconnected`, because the socket is closed on purpose
	 * after the no-file reply.
	 */
	private boolean isNoFile = false;

	private Context ctx;

	public FileSocketReceiveEventListener(Ipport fileIp, JSONObject jobj, WSSFileReceiveMessenger wssw, Context ctx)
	{
		this.requestJson = jobj;
		this.fileIp = fileIp;
		this.wssw = wssw;
		new HashMap<String, String>();
		this.ctx = ctx;
	}

	@Override
	public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent evt)
	{
		Log.i("FileReceive_SSLServerAuthentication", evt.toString());
	}

	@Override
	public void SSLStatus(IpportSSLStatusEvent evt)
	{
		Log.i("FileReceive_SSLStatus", evt.message);
	}

	@Override
	public void connected(IpportConnectedEvent evt)
	{
		Log.i("FileReceive_connected", evt.description);
	}

	@Override
	public void connectionStatus(IpportConnectionStatusEvent evt)
	{
		Log.i("FileReceive_connectionStatus", evt.description);
	}

	@Override
	public void dataIn(IpportDataInEvent evt)
	{
		try
		{
			//최초에는 파일크기를 받는다.
			switch (STATUS)
			{
				case BEFORE:
					JSONObject jobject = null;

					try
					{
						// On malformed JSON the error is recorded and `jobject` stays null; any
						// exception thrown further on reaches the outer catch, leaving `STATUS` at
						// `BEFORE` so the next data is parsed as a header again.
						jobject = new JSONObject(new String(evt.text));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						WSUtil.saveExceptionInfo(new WSException(e));
					}

					String result = JSONUtil.getBodyValue(jobject, "fileSize");

					// Returns before `STATUS` changes, and `isNoFile` is set so the coming
					// disconnect is not treated as a failure.
					if (result.equals("#NOFILE$"))
					{
						wssw.onNoFileDetected();
						isNoFile = true;
						fileIp.disconnect();
						fileIp.dispose();
						fileIp = null;
						return;
					}

					long prevFileSize = wssw.getPrevFileSize();
					// A resumed file already holds prevFileSize bytes; the server sends the rest,
					// so the running total starts there and still ends on fileSize.
					sentByte = prevFileSize;

					// A non-numeric value throws here into the outer catch, before the ready reply
					// is sent.
					fileSize = Long.parseLong(result);
					wssw.onReady(fileSize);

					WSSMessgeMaker maker = new WSSMessgeMaker();
					maker.setHeader("work", "appFileReceiveReady");
					maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
					maker.setBody("status", "READY");
					maker.setBody("prevFileSize", "" + prevFileSize);

					JSONObject sendJson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclMessageFileReceiveReady.class);

					fileIp.sendLine(sendJson.toString());

					// Switched only after the READY line is sent; if `sendLine` throws, the
					// listener stays in `BEFORE`.
					STATUS = ING;

					break;
				case ING:
					// Example with `prevFileSize` 0 and 500,000-byte chunks: totals are 500,000,
					// then 1,000,000 (acknowledged), 1,500,000, then 2,000,000 (acknowledged);
					// with 400,000-byte chunks no total lands on a multiple.
					sentByte = sentByte + evt.text.length;

					wssw.onReceive(evt.text);

					if (sentByte % bundleSize == 0)
					{
						fileIp.sendLine("" + sentByte);
					}

					// Completion needs exact equality; a total that passes `fileSize` never
					// triggers it.
					if (sentByte == fileSize)
					{
						wssw.onComplete();
						fileIp.disconnect();
						fileIp.dispose();
						fileIp = null;
					}
			}
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void disconnected(IpportDisconnectedEvent evt)
	{
		try
		{
			// Failure if the header never arrived (`fileSize` still 0) or fewer bytes than
			// announced were received.
			if (fileSize == 0 || sentByte != fileSize)
			{
				if (!isNoFile)
				{
					WSExceptionDefaultData data = new WSExceptionDefaultData();
					data.inputData("DESC", evt.description);
					data.inputData("CODE", "" + evt.statusCode);
					data.inputData("ToString", evt.toString());

					WSUtil.saveExceptionInfo(new WSException().setExceptionData(data));

					wssw.onDisconnected();
				}
			}
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		Log.e("FileReceive_disconnected", evt.description);
	}

	@Override
	public void error(IpportErrorEvent evt)
	{
		try
		{
			Log.e("FileReceive_Error", evt.description);
			WSUtil.saveExceptionInfo(new WSException());

			// The messenger is told of every socket error; the catch below adds the event details
			// only if logging or notifying throws.
			wssw.onError();
		}
		catch (Exception e)
		{
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("DESC", evt.description);
			data.inputData("CODE", "" + evt.errorCode);
			data.inputData("ToString", evt.toString());

			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}
	}

	@Override
	public void readyToSend(IpportReadyToSendEvent evt)
	{
		try
		{
			Log.i("FileReceive_readyToSend", evt.toString());
			// First message of the exchange; the server's answer arrives in `dataIn` while
			// `STATUS` is `BEFORE`.
			fileIp.sendLine(requestJson.toString());
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
