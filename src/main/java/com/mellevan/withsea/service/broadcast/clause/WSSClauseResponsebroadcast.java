/*
 * Reads the fields of one clause (sequence, type, name, content, version and renewal date) from a
 * server response body into instance fields and then calls inputClause. The constructor runs
 * doProcess immediately, so setMember always fills the fields before inputClause runs. The fields
 * start as empty strings until setMember overwrites them. Any exception from reading the body is
 * rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.clause;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSClauseResponsebroadcast {
	
private Context ctx;
private JSONObject jobj;
	
	String clauseSeq = "";
	String type = "";
	String name = "";
	String content = "";
	String version = "";	
	String renewalDate = "";
	
	
public WSSClauseResponsebroadcast(Context ctx, JSONObject jobj) throws WSException
	{
		this.ctx = ctx;
		this.jobj = jobj;
		
		doProcess();
	}
	
private void setMember() throws WSException 
{
	try
	{
		clauseSeq = JSONUtil.getBodyValue(jobj, "clauseSeq");
		type = JSONUtil.getBodyValue(jobj, "type");
		name = JSONUtil.getBodyValue(jobj, "name");
		content = JSONUtil.getBodyValue(jobj, "content");
		version = JSONUtil.getBodyValue(jobj, "version");
		renewalDate = JSONUtil.getBodyValue(jobj, "renewalDate");
			
	}
	catch(Exception e)
	{
		throw new WSException(e);
	}
}

/**
 * Public, but already invoked by the constructor; calling it again re-reads the same body.
 */
public void doProcess() throws WSException {
	
	try
	{
		setMember();
		
		inputClause();
	}
	catch(Exception e)
	{
		throw new WSException(e);
	}
	
}

private void inputClause() throws WSException
{
}

private void doBroadcast() 
{
	Intent itnt = new Intent("com.mellevan.BOARD_REFRESH_INTENT");
    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
}
}
