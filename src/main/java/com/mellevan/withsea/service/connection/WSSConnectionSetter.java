/*
 * Turns a connection type into a target address by writing IP and port into the stored status
 * entries c_ip and c_port. Shore uses the configured server IP, set-top uses WithSeaIp1, MPS uses
 * its own IP and port, and saved IP uses the stored save_ip. The UDP broadcast search instead
 * takes the address from the reply payload. Failures are wrapped in WSException, with most methods
 * attaching the values they were working with.
 */
package com.mellevan.withsea.service.connection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class WSSConnectionSetter {

	private String port;
	private String udpBroadcastPort;
	private String udpBroadcastIp;

	private DatagramSocket socket;
	private Context ctx;

	WSSConnectionSetter(Context ctx){
		// Every target except MPS, which has its own port setting, uses this server port.
		port = Integer.toString(WSConfig.serverPort);
		udpBroadcastPort = "11000";
		// This is the IPv4 limited broadcast address, so the search packet stays on the local
		// network segment.
		udpBroadcastIp = "255.255.255.255";
		this.ctx = ctx;
	}

	void trySet(WSSConnectionType ctype) throws WSException {
		try{
			switch(ctype){
			// NONE only logs and leaves c_ip and c_port unchanged.
			case NONE:
				Log.d("ConnectionTypeCheck", "NONE");
				break;
			case SHORE:
				Log.d("ConnectionTypeCheck", "SHORE");
				connectShore();
				break;
			case SETTOP:
				Log.d("ConnectionTypeCheck", "SETTOP");
				connectSettop();
				break;
			case MPS:
				Log.d("ConnectionTypeCheck", "MPS");
				connectMPS();
				break;
			case SAVEIP:
				Log.d("ConnectionTypeCheck", "SAVEIP");
				connectSavedIp();
				break;
			}
		}catch(Exception e){
			// toString is used when the exception has no message.
			Log.d("ConnectionTypeCheck", e.getMessage()==null?e.toString():e.getMessage());
			throw new WSException(e);
		}
	}
	
	private void connectShore() throws WSException {
		String	s_name = "";
		try{
			WifiManager wifii = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifii.getConnectionInfo();
			// The SSID is used only in the error data. Android returns it in double quotes when it
			// decodes as UTF-8, so the quotes are stripped.
			String ssid = wifiInfo.getSSID();
			if (ssid != null)
				s_name = wifiInfo.getSSID().replace("\"", "");
			WSUtil.setStatus(WSStatusTypeEnum.c_ip, WSConfig.serverIP);
			WSUtil.setStatus(WSStatusTypeEnum.c_port, port);
			Log.d("CONNECTIONTYPE","SHORE" );
		}catch(Exception e){
			WSExceptionDefaultData edata = new WSExceptionDefaultData();
			edata.inputData("s_name", s_name);
			throw new WSException(e).setExceptionData(edata);
		}
	}

	private void connectSettop() throws WSException {
		String ip = "";
		try{
			WSUtil.setStatus(WSStatusTypeEnum.c_ip, WSConfig.WithSeaIp1);
			WSUtil.setStatus(WSStatusTypeEnum.c_port, port);
		}catch(Exception e){
			WSExceptionDefaultData edata = new WSExceptionDefaultData();
			edata.inputData("ip", ip);
			throw new WSException(e).setExceptionData(edata);
		}
	}

	private void connectMPS() throws WSException {
		try{
			WSUtil.setStatus(WSStatusTypeEnum.c_ip, WSConfig.MPSIp);
			// MPS uses its own configured port rather than the shared port field.
			WSUtil.setStatus(WSStatusTypeEnum.c_port, "" + WSConfig.MPSport);
		}catch(Exception e){
			WSExceptionDefaultData edata = new WSExceptionDefaultData();
			edata.inputData("ip", WSConfig.MPSIp);
			edata.inputData("port", "" + WSConfig.MPSport);
			throw new WSException(e).setExceptionData(edata);
		}
	}

	private void connectSavedIp() throws WSException {
		// A failure in this lookup happens outside the try, so trySet wraps it without the extra
		// data.
		String ip = WSUtil.getStatus(WSStatusTypeEnum.save_ip);
		try{
			// With an empty saved IP, c_ip and c_port keep whatever values they held before, and
			// no error is raised.
			if (!ip.isEmpty()){
				WSUtil.setStatus(WSStatusTypeEnum.c_ip, ip);
				WSUtil.setStatus(WSStatusTypeEnum.c_port, port);
			}
			Log.d("CONNECTIONTYPE","SAVEIP" );
		}catch(Exception e){
			WSExceptionDefaultData edata = new WSExceptionDefaultData();
			edata.inputData("ip", ip);
			throw new WSException(e).setExceptionData(edata);
		}
	}


	// Looks for the service IP by UDP broadcast and waits 5 seconds for a reply.
	private void connectBroadcast() throws WSException {
		try{
			// The socket is kept in a field so the receiving thread below can use the same socket.
			socket = new DatagramSocket();
			byte[] buf = "Knocking Service IP".getBytes();

			InetAddress serverAddr = InetAddress.getByName(udpBroadcastIp);
			DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, Integer.parseInt(udpBroadcastPort));
			socket.send(packet);
			
			new Thread(new Runnable() {
				@Override
				public void run() {

					// A reply longer than 25 bytes is cut off, and trim removes the NUL padding
					// left in the buffer by a shorter reply.
					byte[] rcvbuf = new byte[25];
					DatagramPacket rcvpacket = new DatagramPacket(rcvbuf, rcvbuf.length);

					try {
						socket.receive(rcvpacket);
						// The bytes are decoded with the platform default charset.
						WSUtil.setStatus(WSStatusTypeEnum.c_ip, new String(rcvpacket.getData()).trim());
						WSUtil.setStatus(WSStatusTypeEnum.c_port, port);
					} catch (IOException e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			}).start();
			
			// This blocks the calling thread for the full five seconds.
			Thread.sleep(5000);
			
			socket.disconnect();
			// Closing the socket makes a receive that is still blocked throw a SocketException,
			// which the thread records through saveExceptionInfo.
			socket.close();
			socket = null;
			
			Intent itnt = new Intent("com.mellevan.IP_SEARCH_FAILED_INTENT");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

			Log.d("CONNECTIONTYPE","BROADCAST" );
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
