/*
 * Validates every registered control and passes only if all of them pass.
 */
package com.mellevan.withsea.validation;

import com.mellevan.withsea.exception.WSException;

public class WSCommonValidator extends WSValidator {
	public WSCommonValidator() throws WSException {
	}

	@Override
	public boolean checkAll() throws WSException {
		try
		{
			boolean ret = true;
			for(WSValidatorControl con : getControls())
			{
				boolean tmpRet = true;
				// There is no early exit: each control still runs its own check after an earlier
				// one fails.
				if(!con.doValidationProc()) tmpRet = false;

				if(!tmpRet) ret = false;
			}
	
			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
