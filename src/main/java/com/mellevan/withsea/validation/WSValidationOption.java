/*
 * Validation flags, one bit each, combined with bitwise OR.
 */
package com.mellevan.withsea.validation;

public class WSValidationOption
{
	public static final int EMAIL = 1;
	public static final int PASSWORD = 2;
	public static final int PHONE = 4;
	public static final int ADDR = 8;
	public static final int SOCIALNUM = 16;
	public static final int COMPANYNUM = 32;
	public static final int COMPAREVALUE = 64;
	public static final int ISCHECK = 128;
	public static final int HASITEM = 256; //자식 item 이 있는지

	public static boolean isOptionEnabled(int options, int check)
	{
		// A flag is on when its bit is set, e.g. options 66 with check 64 gives true, and with
		// check 1 gives false.
		return (options & check) != 0;
	}
}
