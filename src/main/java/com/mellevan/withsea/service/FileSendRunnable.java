/*
 * Runs one file upload on its own connection: it builds a socket whose listener sends the file at
 * fileUri for the messenger's request, then connects to the file server. A setup failure is saved
 * and passed to the messenger with the exception text.
 */
package com.mellevan.withsea.service;

import android.net.Uri;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.messenger.WSSFileSendMessenger;
import com.mellevan.withsea.service.socketlistener.FileSocketSendEventListener;
import com.mellevan.withsea.util.WSUtil;

import teltetix.Ipport;

/**
 * Uploads one file over its own file socket (serverFileIP:serverFilePort, raw bytes, no EOL);
 * FileSocketSendEventListener paces the chunks.
 */
class FileSendRunnable implements Runnable {

	private final WSSFileSendMessenger wssw;
	private final Uri fileUri;

	FileSendRunnable(WSSFileSendMessenger wssw, Uri fileUri) {
		this.wssw = wssw;
		this.fileUri = fileUri;
	}

	@Override
	public void run() {
		try {
			Ipport fileIp = new Ipport();
			// The listener is attached before connecting so it sees the connect event; it receives
			// the socket, the messenger's request from a fresh WSSData, the file to read and the
			// messenger.
			fileIp.addIpportEventListener(new FileSocketSendEventListener(fileIp, wssw.work(new WSSData()), fileUri, wssw, WithSeaApp.getContext()));
			fileIp.setLinger(false);
			fileIp.setSSLStartMode(3);
			fileIp.setTimeout(60);
			fileIp.setRemoteHost(WSConfig.serverFileIP);
			fileIp.setRemotePort(WSConfig.serverFilePort);
			// Connecting is the final step, after every option is in place; the listener takes
			// over the transfer from here.
			fileIp.setConnected(true);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
			// Unlike the download path, the upload error hands the exception text to the
			// messenger.
			wssw.onError(e.toString());
		}
	}
}
