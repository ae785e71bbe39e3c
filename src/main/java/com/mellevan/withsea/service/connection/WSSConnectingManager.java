/*
 * A single shared instance holds the current connection type and steps it through the fixed cycle
 * SHORE, SETTOP, MPS, SAVEIP, then back to SHORE, starting from NONE. tryNext advances the cycle,
 * may skip one more step depending on the stored place, and then applies the result through
 * WSSConnectionSetter. On any failure it resets to NONE, so the next call starts again at SHORE.
 */
package com.mellevan.withsea.service.connection;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WSSConnectingManager {
	
	private static WSSConnectingManager instance;

	private WSSConnectionType connectionType;

	private WSSConnectingManager(){
		connectionType = WSSConnectionType.NONE;
	}

	public static WSSConnectingManager getInstance() {
		if (instance == null)
			instance = new WSSConnectingManager();
		return instance;
	}

	public void tryNext() throws WSException {
		try{
			setNext();
			// If the stored place is null, equals throws, and the catch below clears the state.
			String lastPlace = WSUtil.getStatus(WSStatusTypeEnum.place);

			// Trace: from NONE with place "SHORE", the type goes to SHORE and then SETTOP. From
			// SHORE with place "VESSEL", it goes to SETTOP and then MPS.
			if (connectionType == WSSConnectionType.SHORE && lastPlace.equals("SHORE")) {
				setNext();
			}
			if (connectionType == WSSConnectionType.SETTOP && lastPlace.equals("VESSEL")) {
				setNext();
			}
			new WSSConnectionSetter(WithSeaApp.getContext()).trySet(connectionType);
		}catch(Exception e){
			// Resetting to NONE means the next tryNext begins at SHORE.
			clear();
			throw new WSException(e);
		}
	}

	public WSSConnectionType getCurrentConnectionType(){
		return connectionType;
	}

	public void setCurrentConnectionType(WSSConnectionType connectType){
		this.connectionType = connectType;
	}
	
	private void setNext(){
		// No case leads to NONE, so NONE is seen only at startup, after clear or after
		// setCurrentConnectionType.
		switch(connectionType){
		case NONE:
			//가장 처음
			connectionType = WSSConnectionType.SHORE;
			break;
		case SHORE:
			connectionType = WSSConnectionType.SETTOP;
			break;
		case SETTOP:
			connectionType = WSSConnectionType.MPS;
			break;
		case MPS:
			connectionType = WSSConnectionType.SAVEIP;
			break;
		case SAVEIP:
			connectionType = WSSConnectionType.SHORE;
			break;
		}
	}
	
	public void clear(){
		connectionType = WSSConnectionType.NONE;
	}	
}
