/*
 * Connection check outcome strings. Both satellite values equal the ones in WSConnectionType, so
 * constants from either class match by equals().
 */
package com.mellevan.withsea.type.connection;

public class WSConnectionCheck {

	public static final String CONN_FAIL 			= "connectionfail";
	public static final String SATELLITE_FAIL 		= "satellitefail";
	public static final String SATELLITE_SUCCESS 	= "satellitesuccess";
	public static final String MPS_SUCCESS 			= "mpssuccess";
	public static final String SHORE_SUCCESS        = "shoresuccess";
}
