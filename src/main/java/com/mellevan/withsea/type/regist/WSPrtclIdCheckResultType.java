/*
 * ID availability results. Each value equals its field name, dupId or newId.
 */
package com.mellevan.withsea.type.regist;

public class WSPrtclIdCheckResultType {
	public static final String dupId	= "dupId";
	public static final String newId	= "newId";
}
