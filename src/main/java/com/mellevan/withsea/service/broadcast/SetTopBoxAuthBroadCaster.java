/*
 * Turns set-top-box auth responses, given as a work name plus a JSON message, into local
 * broadcasts for other components in the same process. broadcast picks one of four handlers by
 * exact string match on work. Each handler reads fields from the message body through JSONUtil,
 * puts them as extras on an intent with its own action, and sends it through
 * LocalBroadcastManager. Handlers wrap any failure in WSException, and broadcast wraps it again
 * with the work name attached.
 */
package com.mellevan.withsea.service.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.settopboxauth.WSCode;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetTopBoxAuthBroadCaster
{

	public static void broadcast(Context ctx, String work, JSONObject jobj) throws Exception
	{
		try
		{
			// Matching is exact and case-sensitive, so a work name outside these four sends
			// nothing and returns normally. A null work throws NullPointerException, which is
			// wrapped below.
			if (work.equals("setTopBoxAuthInfoResponse"))
			{
				setTopBoxAuthInfoResponse(ctx, jobj);
			}
			else if (work.equals("setTopBoxAuthCodeResponse"))
			{
				setTopBoxAuthCodeResponse(ctx, jobj);
			}
			else if (work.equals("setTopBoxAuthConectionRsponse"))
			{
				setTopBoxAuthConectionResponse(ctx, jobj);
			}
			else if (work.equals("setTopBoxAuthIMODupCheckRsponse"))
			{
				setTopBoxAuthIMODupCheckResponse(ctx, jobj);
			}
		}
		catch (Exception e)
		{
			// The work name is stored as exception data so the failing dispatch can be identified;
			// a handler's own WSException ends up nested inside this one.
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("work", work);
			throw new WSException(e).setExceptionData(data);
		}
	}

	public static void setTopBoxAuthInfoResponse(Context ctx, JSONObject jobj) throws WSException
	{
		try
		{
			// vCode is forwarded as a string extra; its content is not checked here.
			String vCode = JSONUtil.getBodyValue(jobj, "vCode");
			Intent itnt = new Intent("com.mellevan.SETTOPBOX_AUTH_INTENT_INFO_RESPONSE_INTENT");
			itnt.putExtra("vCode", vCode);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public static void setTopBoxAuthCodeResponse(Context ctx, JSONObject jobj) throws WSException
	{
		try
		{
			// Each element becomes a WSCode from its codeName and codeValue. getString throws if
			// either key is missing, which aborts the whole broadcast, not just that entry.
			JSONArray vndJarr = JSONUtil.getBodyJSONArray(jobj, "vndCode");
			ArrayList<WSCode> vndCodeList = new ArrayList<WSCode>();
			for (int idx = 0; idx < vndJarr.length(); idx++)
			{
				JSONObject vndCodeInfo = vndJarr.getJSONObject(idx);
				String codeName = vndCodeInfo.getString("codeName");
				String codeValue = vndCodeInfo.getString("codeValue");
				
				WSCode wc = new WSCode();
				wc.CodeName = codeName;
				wc.CodeValue = codeValue;
				
				vndCodeList.add(wc);
			}
			
			
			// Same conversion for the inmarsetCode array; an empty array gives an empty list,
			// which is still broadcast.
			JSONArray inmarsetJarr = JSONUtil.getBodyJSONArray(jobj, "inmarsetCode");
			ArrayList<WSCode> inmarsetCodeList = new ArrayList<WSCode>();
			for (int idx = 0; idx < inmarsetJarr.length(); idx++)
			{
				JSONObject inmarsetCodeInfo = inmarsetJarr.getJSONObject(idx);
				String codeName = inmarsetCodeInfo.getString("codeName");
				String codeValue = inmarsetCodeInfo.getString("codeValue");
				
				WSCode wc = new WSCode();
				wc.CodeName = codeName;
				wc.CodeValue = codeValue;
				
				inmarsetCodeList.add(wc);
			}
			
			
			Intent itnt = new Intent("com.mellevan.SETTOPBOX_AUTH_INTENT_CODE_RESPONSE_INTENT");
			// Both lists travel in one intent, so receivers get them together; this extra type
			// needs WSCode to be Parcelable.
			itnt.putParcelableArrayListExtra("vndCodeList", vndCodeList);
			itnt.putParcelableArrayListExtra("inmarsetCodeList", inmarsetCodeList);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);			
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public static void setTopBoxAuthConectionResponse(Context ctx, JSONObject jobj) throws WSException
	{
		try
		{
			// isConection here, and isDup below, are passed on as raw strings; receivers decide
			// what the values mean.
			String isConection = JSONUtil.getBodyValue(jobj, "isConection");
			Intent itnt = new Intent("com.mellevan.SETTOPBOX_AUTH_INTENT_CONECTION_RESPONSE_INTENT");
			itnt.putExtra("isConection", isConection);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public static void setTopBoxAuthIMODupCheckResponse(Context ctx, JSONObject jobj) throws WSException
	{
		try
		{
			String isDup = JSONUtil.getBodyValue(jobj, "isDup");
			Intent itnt = new Intent("com.mellevan.SETTOPBOX_AUTH_INTENT_IMODUPCHECK_RESPONSE_INTENT");
			itnt.putExtra("isDup", isDup);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
}
