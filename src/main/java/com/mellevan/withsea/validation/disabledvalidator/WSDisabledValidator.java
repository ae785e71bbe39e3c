/*
 * Enables or disables a TextView button based on whether every registered control holds acceptable
 * data. Each control passed to addControls gets the shared change listener. On any change, that
 * listener scans all registered controls and calls setButtonLook with the result. When isResource
 * is true, the button's background also swaps between the stored enabled and disabled drawables.
 */
package com.mellevan.withsea.validation.disabledvalidator;

import android.text.TextUtils;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.validation.WSCommonValidator;
import com.mellevan.withsea.validation.WSValidationChangeEventListener;
import com.mellevan.withsea.validation.WSValidatorControl;

public class WSDisabledValidator extends WSCommonValidator {

	private TextView 								button;
	private int 										resourceEnabled, resourceDisabled;
	private boolean 								isResource = true;

	/**
	 * Leaves the button unset. Subclasses such as WSDisabledValidatorMenu rely on this constructor
	 * through their implicit super() call.
	 */
	public WSDisabledValidator() throws WSException{

	}

	public WSDisabledValidator(TextView button) throws WSException{
        try {
			this.button 							= button;
			setBackgroundResource(R.drawable.button, R.drawable.button_disabled);
		}catch (Exception e){
            throw new WSException(e);
        }
	}

	/**
	 * isResource is assigned before setBackgroundResource runs, so passing false means no
	 * drawables are stored and setButtonLook only toggles enabled state.
	 */
	public WSDisabledValidator(TextView button, boolean isResource) throws WSException{
        try {
			this.button 							= button;
			this.isResource 					= isResource;
			setBackgroundResource(R.drawable.button, R.drawable.button_disabled);
		}catch (Exception e){
            throw new WSException(e);
        }
	}

	/**
	 * Does nothing when isResource is false, so the ids keep their default 0.
	 */
	public void setBackgroundResource(int enabled, int disabled) throws WSException{
        try {
			if (isResource) {
				resourceEnabled = enabled;
				resourceDisabled = disabled;
			}
		}catch (Exception e){
            throw new WSException(e);
        }
	}

	/**
	 * The control is registered with the base class before the listener is attached, so the
	 * listener's scan of getControls already includes it. The listener field is initialized before
	 * any constructor body runs, so it is never null here.
	 */
	@Override
	public void addControls(WSValidatorControl control) throws WSException{
        try {
			super.addControls(control);
			control.addOnChangeEventListener(listener);
		}catch (Exception e){
            throw new WSException(e);
        }
	}

	protected void setButtonLook(boolean enabled) throws WSException{
        try {
			button.setEnabled(enabled);
			if (isResource) {
				if (enabled) button.setBackgroundResource(resourceEnabled);
				else button.setBackgroundResource(resourceDisabled);
			}
		}catch (Exception e){
            throw new WSException(e);
        }
	}

	/**
	 * The loop never stops early; any single failing control leaves check false. For example, with
	 * two controls where one is empty and has acceptEmpty false, the button is disabled even if
	 * the other has data. Empty data is allowed only for controls whose getAcceptEmpty is true.
	 */
	private WSValidationChangeEventListener listener =
			new WSValidationChangeEventListener() {
				@Override
				public void onProc(WSValidatorControl control) throws WSException{
                    try {
						boolean check = true;
						for (WSValidatorControl con : getControls()) {
							if (TextUtils.isEmpty(con.getControlData()) && (con.getAcceptEmpty() == false))
								check = false;
						}

						setButtonLook(check);
					}catch (Exception e){
                        throw new WSException(e);
                    }
				}
			};
}
