/*
 * Builds a JSON message from key-value strings stored with setHeader and setBody. getMESSAGE takes
 * a class for each part and emits one JSON key per declared field of that class, filled from the
 * matching stored entry. The header also gets the app's version name, and the body is left out
 * when its class is null.
 */
package com.mellevan.withsea.service;

import android.content.pm.PackageInfo;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSSMessgeMaker {

private HashMap<String, String> headerbox = new HashMap<String, String>();
private HashMap<String, String> bodybox = new HashMap<String, String>();

	public void setHeader(String key, String val){
		headerbox.put(key, val);
	}
	public void setBody(String key, String val){
		bodybox.put(key, val);
	}

	public JSONObject getMESSAGE(Class<?> headerClass, Class<?> bodyClass) throws WSException {
		JSONObject j = new JSONObject();

		try{
			if(bodyClass!=null){
				j.put("body", getBody(bodyClass));
			}
			j.put("header", getHeader(headerClass));
		}catch(Exception e){
			throw new WSException(e);
		}
		return j;
	}

	private JSONObject getHeader(Class<?>headerClass)throws WSException {
		try{
			PackageInfo pInfo = WithSeaApp.getContext().getPackageManager().getPackageInfo(WithSeaApp.getContext().getPackageName(), 0);
			String version = pInfo.versionName;

			JSONObject jobj = getJSON(headerClass, "header");
			// Put after the fields, so a header field named version is replaced by the package
			// version name.
			jobj.put("version", version);
			return jobj;
		}catch (Exception e){
			throw new WSException(e);
		}
	}

	private JSONObject getBody(Class<?>bodyClass)throws WSException{
		try{
			return getJSON(bodyClass, "body");
		}catch (Exception e){
			throw new WSException(e);
		}
	}

	/**
	 * For example, fields a and b with only a=1 stored give {a:1, b:""}, and stored keys that
	 * match no field are dropped. Any type other than header reads bodybox.
	 */
	private JSONObject getJSON(Class<?>clazz, String type)throws WSException{
		try{
			HashMap<String, String> box;

		if(type.equals("header")){
			box = headerbox;
		}else{
			box=bodybox;
		}

		Field[] fields = clazz.getDeclaredFields();
		JSONObject jobj = new JSONObject();

		String value;
		
		try{
			for(Field f:fields){
				String fieldname = f.getName();
				value = box.get(fieldname);
				value = value==null?"":value;
				jobj.put(fieldname, value);
			}
		}catch(IllegalArgumentException e){
			// A failure here stops the loop and returns the fields added so far, with no exception
			// raised to the caller.
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}

		return jobj;
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
