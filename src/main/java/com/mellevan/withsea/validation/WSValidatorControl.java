/*
 * Contract for a validated widget: run its own check, expose its data and label, report whether
 * empty input is allowed, and accept change listeners.
 */
package com.mellevan.withsea.validation;

import com.mellevan.withsea.exception.WSException;

public interface WSValidatorControl
{
	boolean doValidationProc() throws WSException;
	void addOnChangeEventListener(WSValidationChangeEventListener listener) throws WSException;
	String getControlData() throws WSException;
	void setControlLabel(String label) throws WSException;
	String getControlLabel() throws WSException;
	boolean getAcceptEmpty() throws WSException;
}
