/*
 * Runs one file download on its own connection: it builds a socket whose listener receives the
 * file for the messenger's request, then connects to the file server. A failure during setup is
 * saved and reported to the messenger through onError.
 */
package com.mellevan.withsea.service;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.service.socketlistener.FileSocketReceiveEventListener;
import com.mellevan.withsea.util.WSUtil;

import teltetix.Ipport;

/**
 * Downloads one file over its own file socket (serverFileIP:serverFilePort, raw bytes, no EOL);
 * FileSocketReceiveEventListener reads the size header and then the file.
 */
class FileReceiveRunnable implements Runnable {

	private final WSSFileReceiveMessenger wssw;

	FileReceiveRunnable(WSSFileReceiveMessenger wssw) {
		this.wssw = wssw;
	}

	@Override
	public void run() {
		try {
			Ipport fileIp = new Ipport();
			// The listener is registered before connecting so it sees the connect event; it is
			// given the socket, the messenger's request built from a fresh WSSData, and the
			// messenger itself.
			fileIp.addIpportEventListener(new FileSocketReceiveEventListener(fileIp, wssw.work(new WSSData()), wssw, WithSeaApp.getContext()));
			fileIp.setLinger(false);
			fileIp.setSSLStartMode(3);
			fileIp.setTimeout(60);
			fileIp.setRemoteHost(WSConfig.serverFileIP);
			fileIp.setRemotePort(WSConfig.serverFilePort);
			// Connecting comes last, after every option is set; from here the listener handles the
			// transfer.
			fileIp.setConnected(true);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
			wssw.onError();
		}
	}
}
