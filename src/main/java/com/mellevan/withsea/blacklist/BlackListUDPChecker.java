/*
 * Sends one blacklist query over UDP to three server endpoints and stores the answer in status.
 * The payload is "accountSeq|blc|blackListKey|version", e.g. "12|blc||1.0" when no key is held.
 * Replies go to rcvListener, which for a "blc" header saves the text as both key and message, or
 * clears both when the text is empty, then broadcasts BLACKLIST_CHANGE_INFO_INTENT.
 */
package com.mellevan.withsea.blacklist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.socket.UdpChecker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class BlackListUDPChecker {

	public UdpChecker.UdpDataInListener rcvListener = new UdpChecker.UdpDataInListener(){
		public void dataIn(String header, String rcv){
			
			if(header.equals("blc") && !rcv.isEmpty()){

				WSUtil.setStatus(WSStatusTypeEnum.blackListKey, rcv);
				WSUtil.setStatus(WSStatusTypeEnum.blackListMessage, rcv);

			}else if(header.equals("blc") && rcv.isEmpty()){
			
				WSUtil.setStatus(WSStatusTypeEnum.blackListKey, "");
				WSUtil.setStatus(WSStatusTypeEnum.blackListMessage, "");
				
			}
			
			// The broadcast is sent for every reply, including headers other than "blc", which
			// leave the status unchanged.
			Intent itnt = new Intent("com.mellevan.BLACKLIST_CHANGE_INFO_INTENT");
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		}
	};

	
	private enum CheckIp{
		SHORE
		, MPS
		, VESSEL
	}

	public void SendBlackListUDP()
		throws WSException
	{	
		try{

			PackageManager pm = WithSeaApp.getContext().getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(WithSeaApp.getContext().getPackageName(), 0);
			// A null versionName becomes "", so the last field is empty rather than "null".
			String version = pInfo.versionName == null ? "" : pInfo.versionName;

			String data = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + "|blc|" + WSUtil.getStatus(WSStatusTypeEnum.blackListKey) + "|" + version;

			
			// The same listener is shared by all three checkers, so each reply that arrives
			// updates the status and triggers its own broadcast.
			new UdpChecker(WSConfig.MPSUDPIp, WSConfig.MPSport, data, rcvListener).start();
			new UdpChecker(WSConfig.serverIP, WSConfig.serverPort, data, rcvListener).start();
			new UdpChecker(WSConfig.WithSeaIp1, WSConfig.serverPort, data, rcvListener).start();


			
		}catch(Exception e){
			
			throw new WSException(e);
			
		}
		
	}


}
