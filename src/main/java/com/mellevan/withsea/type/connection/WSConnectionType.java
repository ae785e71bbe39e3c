/*
 * Connection state strings. Only the settop failure value has no match in WSConnectionCheck.
 */
package com.mellevan.withsea.type.connection;

public class WSConnectionType {
	public static final String SATELLITE_FAIL 		= "satellitefail";
	public static final String SATELLITE_SUCCESS 	= "satellitesuccess";
	public static final String SETTOP_FAIL 		    = "settopfail";

}
