/*
 * Holds exception key/value pairs in a HashMap filled through inputData.
 */
package com.mellevan.withsea.exception;

import java.util.HashMap;

public class WSExceptionDefaultData implements WSExceptionData
{
	private HashMap<String, String> data;
	
	public WSExceptionDefaultData()
	{
		this.data = new HashMap<String, String>();
	}
	
	/**
	 * Reuses the map the given data returns, so inputData writes into that map.
	 */
	public WSExceptionDefaultData(WSExceptionData data)
	{
		this.data = data.getData();
	}
	
	public void inputData(String key, String value)
	{
		this.data.put(key, value);
	}
	
	@Override
	public HashMap<String, String> getData()
	{
		return this.data;
	}
}
