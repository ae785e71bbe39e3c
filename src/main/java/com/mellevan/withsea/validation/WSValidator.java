/*
 * Abstract base keeping an ordered list of controls; subclasses define in checkAll how their
 * results combine.
 */
package com.mellevan.withsea.validation;

import com.mellevan.withsea.exception.WSException;

import java.util.ArrayList;
import java.util.List;

abstract public class WSValidator
{
	protected List<WSValidatorControl> controlList;
	
	public WSValidator() throws WSException
	{
		try
		{
			controlList = new ArrayList<>();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	abstract protected boolean checkAll() throws WSException;
	
	public void addControls(WSValidatorControl control) throws WSException
	{
		try
		{
			// Adding a control already in the list, compared by equals, is ignored.
			if(!controlList.contains(control)) controlList.add(control);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	public List<WSValidatorControl> getControls()
	{
		// Returns the field itself, so changes to it change the controls checkAll sees.
		return controlList;
	}
}
