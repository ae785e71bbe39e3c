/*
 * Forwards a self-diagnosis result from a received JSON message to listeners inside the app.
 * doProcess reads the "kind", "totalSize" and "freeSize" body values and sends them as string
 * extras on a local broadcast with the SELF_DIAGNOSIS_RESULT action.
 */
package com.mellevan.withsea.service.selfdiagnosis;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class SelfDiagnosisBroadCaster
{
	private Context ctx;
	private JSONObject jobj;

	public SelfDiagnosisBroadCaster(Context ctx, JSONObject jobj)
	{
		this.ctx = ctx;
		this.jobj = jobj;
	}

	public void doProcess() throws WSException
	{
		try
		{
			String kind = JSONUtil.getBodyValue(jobj, "kind");
			String totalSize = JSONUtil.getBodyValue(jobj, "totalSize");
			String freeSize = JSONUtil.getBodyValue(jobj, "freeSize");

			Intent intent = new Intent("com.mellevan.SELF_DIAGNOSIS_RESULT_INTENT");
			intent.putExtra("kind", kind);
			intent.putExtra("totalSize", totalSize);
			intent.putExtra("freeSize", freeSize);

			// The broadcast goes through the application-wide context from WithSeaApp, not through
			// the ctx given to the constructor.
			LocalBroadcastManager lbcmanager = LocalBroadcastManager.getInstance(WithSeaApp.getContext());
			lbcmanager.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			// Any failure, including reading the body values, reaches the caller as a WSException.
			throw new WSException(e);
		}
	}

}
