/*
 * Supplies key/value pairs that WSBugsLog adds to an exception's trace text.
 */
package com.mellevan.withsea.exception;

import java.util.HashMap;

public interface WSExceptionData
{
	HashMap<String, String> getData();
}
