/*
 * Handles a group-joiner refresh message. It reads a room sequence and two comma-separated
 * sequence lists from the JSON body, hands them to WithTalkRoomModel.refreshJoiners, then sends an
 * in-process broadcast naming the room. doProcess runs the steps in a fixed order, because roomSeq
 * is set first and read by both later steps. Any failure is wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WSSGrpJoinerRefreshBroadcast {
	
	private JSONObject jobj;
	private String roomSeq;
	
	public WSSGrpJoinerRefreshBroadcast(JSONObject jobj) {
		this.jobj = jobj;
	}
	
	public void doProcess() throws WSException {
		try {
			initVariables();
			inputToRoom();
			doBroadcast();
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void initVariables() throws WSException {
		try {
			roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void inputToRoom() throws WSException {
		try {
			String joinerSeqStr = JSONUtil.getBodyValue(jobj, "joinerSeq");
			// StringUtils.split treats adjacent commas as one separator, so "3,,5" gives [3, 5].
			// Copying into ArrayList makes the list resizable.
			List<String> joinSeqList = new ArrayList<String>(Arrays.asList(StringUtils.split(joinerSeqStr, ",")));
			
			String tempOutJoinerSeq = JSONUtil.getBodyValue(jobj, "tempOutjoinerSeq");
			List<String> tempOutjoinSeqList = new ArrayList<String>(Arrays.asList(StringUtils.split(tempOutJoinerSeq, ",")));

			// Relies on roomSeq having been set by initVariables.
			WithTalkRoomModel.refreshJoiners(joinSeqList, roomSeq, tempOutjoinSeqList);
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void doBroadcast() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.GRP_JOINER_REFRESH_INTENT");
			itnt.putExtra("roomSeq", roomSeq);				
			// LocalBroadcastManager delivers only to receivers registered in this app process.
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
