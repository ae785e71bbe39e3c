/*
 * Sends a file over an `Ipport` socket in pieces paced by the server. The constructor reads the
 * total size from the body field `fileSize` of the file-info JSON, and `readyToSend` sends that
 * JSON first. Every later server message makes `dataIn` read and send the next piece of at most
 * 1,000,000 bytes from a file or content URI, until the sent count reaches the total or the server
 * sends `"done"`. Cancellation is checked on each incoming message. Errors and disconnects clear
 * the messenger's file info, report to it and close the stream.
 */
package com.mellevan.withsea.service.socketlistener;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.service.messenger.WSSFileSendMessenger;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class FileSocketSendEventListener implements IpportEventListener
{
	private JSONObject fileInfoJson;

	private Ipport fileIp;

	private Uri fileUri;

	private WSSFileSendMessenger wssw;

	private HashMap<String, String> hm;

	private Context ctx;

	/**
	 * Opened lazily on the first `dataIn` and kept, so each read continues where the previous
	 * piece stopped.
	 */
	private InputStream is = null;
	private long filesize = 0;
	/**
	 * Counts bytes handed to `send`; compared with `filesize` to decide whether another piece is
	 * due.
	 */
	private long sentByte = 0;

	/**
	 * Upper bound of one piece; the last piece is sized to the remainder.
	 */
	private int bufferSize = 1000000;

	public FileSocketSendEventListener(Ipport fileIp, JSONObject jobj, Uri uri, WSSFileSendMessenger wssw, Context ctx)
	{
		this.fileInfoJson = jobj;
		this.fileUri = uri;
		this.fileIp = fileIp;
		this.wssw = wssw;
		this.hm = new HashMap<String, String>();
		this.ctx = ctx;

		// `Long.parseLong` throws `NumberFormatException` here if `fileSize` is not numeric, so
		// the listener is never built.
		this.filesize = Long.parseLong(JSONUtil.getBodyValue(fileInfoJson, "fileSize"));
	}

	@Override
	public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent evt)
	{
		Log.i("FileSend_SSLServerAuthentication", evt.toString());
	}

	@Override
	public void SSLStatus(IpportSSLStatusEvent evt)
	{
		Log.i("FileSend_SSLStatus", evt.message);
	}

	@Override
	public void connected(IpportConnectedEvent evt)
	{
		Log.i("FileSend_connected", evt.description);
	}

	@Override
	public void connectionStatus(IpportConnectionStatusEvent evt)
	{
		Log.i("FileSend_connectionStatus", evt.description);
	}

	@Override
	public void dataIn(IpportDataInEvent evt)
	{
		String dataInText = new String(evt.text);
		Log.e("dataInText", dataInText);

		try
		{
			// Checked before anything else, so a cancelled transfer sends no further bytes.
			if (wssw.isCancelled())
			{
				fileIp.disconnect();
				return;
			}

			// The server's `"done"` finishes the transfer regardless of `sentByte`.
			if (dataInText.equals("done"))
			{
				hm.put("ing", "done");
				wssw.setFileInfo(hm);
				wssw.onComplete();
				return;
			}

			if (is == null)
			{
				// A null or `"file"` scheme reads the path directly and `"content"` goes through
				// the `ContentResolver`; any other scheme leaves `is` null, so the read below
				// fails into the catch and is reported as an error.
				if (fileUri.getScheme() != null && !fileUri.getScheme().equals("file"))
				{
					if (fileUri.getScheme() != null && fileUri.getScheme().equals("content"))
					{
						is = ctx.getContentResolver().openInputStream(fileUri);
					}
				}
				else
				{
					is = new FileInputStream(new File(fileUri.getPath()));
				}
			}

			if (filesize - sentByte != 0)
			{
				byte[] sendByte = new byte[bufferSize];
				// Example: for 2,500,000 bytes the pieces are 1,000,000, 1,000,000, then a
				// 500,000-byte buffer; the remainder is below 1,000,000 here, so it fits an int.
				if (filesize - sentByte < sendByte.length)
				{
					sendByte = new byte[Integer.parseInt("" + (filesize - sentByte))];
				}

				// a single read may return fewer bytes than requested
				int offset = 0;
				while (offset < sendByte.length)
				{
					int read = is.read(sendByte, offset, sendByte.length - offset);
					if (read < 0)
					{
						break;
					}
					offset += read;
				}

				Log.e("sendData", "" + sendByte.length);
				fileIp.send(sendByte);

				sentByte += sendByte.length;
			}
			else
			{
				// All bytes were sent earlier; the next server message after the last piece
				// reports completion.
				Log.e("filesize/sentByte", filesize + "/" + sentByte);

				wssw.onComplete();
				hm.put("ing", "done");
				wssw.setFileInfo(hm);
			}
		}
		catch (Exception e)
		{
			// Any failure is recorded and reported, then the socket and stream are closed, each
			// close guarded so one failure does not skip the other.
			WSUtil.saveExceptionInfo(new WSException(e));

			wssw.setFileInfo(null);
			wssw.onError(e.toString());

			try
			{
				fileIp.disconnect();
			}
			catch (Exception de)
			{
				WSUtil.saveExceptionInfo(new WSException(de));
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ee)
				{
					WSUtil.saveExceptionInfo(new WSException(ee));
				}
			}
		}
	}

	@Override
	public void disconnected(IpportDisconnectedEvent evt)
	{
		Log.e("FileSend_disconnected", evt.description);

		// Runs on every disconnect, including after completion or cancellation, so the messenger
		// always gets `onDisconnected`.
		wssw.setFileInfo(null);
		wssw.onDisconnected(evt.description);

		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException ee)
			{
				WSUtil.saveExceptionInfo(new WSException(ee));
			}
		}
	}

	@Override
	public void error(IpportErrorEvent evt)
	{
		Log.e("FileSend_Error", evt.description);

		wssw.setFileInfo(null);
		wssw.onError(evt.description);

		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException ee)
			{
				WSUtil.saveExceptionInfo(new WSException(ee));
			}
		}

		// The event details are recorded after the messenger has been notified and the stream
		// closed.
		WSExceptionDefaultData data = new WSExceptionDefaultData();
		data.inputData("description", evt.description);
		data.inputData("tostr", evt.toString());
		data.inputData("errorcode", "" + evt.errorCode);

		WSUtil.saveExceptionInfo(new WSException().setExceptionData(data));

	}

	@Override
	public void readyToSend(IpportReadyToSendEvent evt)
	{
		Log.i("FileSend_readyToSend", evt.toString());

		try
		{
			// First message of the exchange; each reply from the server drives one `dataIn` call.
			fileIp.sendLine(fileInfoJson.toString());
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
