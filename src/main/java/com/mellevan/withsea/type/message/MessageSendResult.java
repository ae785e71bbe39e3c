/*
 * Enum with exactly two send outcomes, SUCCESS and GFAIL.
 */
package com.mellevan.withsea.type.message;

public enum MessageSendResult {
	SUCCESS,
	GFAIL
}
