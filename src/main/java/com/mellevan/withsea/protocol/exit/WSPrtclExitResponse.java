/*
 * One key, result, with the same name as the field in ExitResponseDataBody.
 */
package com.mellevan.withsea.protocol.exit;

public class WSPrtclExitResponse {
	public final static String result = "result";
}
