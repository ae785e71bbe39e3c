/*
 * Callback a control calls, passing itself, when its content changes.
 */
package com.mellevan.withsea.validation;

import com.mellevan.withsea.exception.WSException;

public interface WSValidationChangeEventListener {
	void onProc(WSValidatorControl view) throws WSException;
}
