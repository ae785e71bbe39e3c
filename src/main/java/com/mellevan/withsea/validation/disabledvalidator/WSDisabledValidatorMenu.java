/*
 * Applies the same validation-driven enabling to a MenuItem instead of a TextView. The subclass
 * declares its own button, resource ids and isResource flag, which hide the parent's fields. The
 * parent's are left at their defaults through the no-arg super constructor. The inherited change
 * listener calls setButtonLook, which dispatches to the override here and so acts on the MenuItem
 * fields.
 */
package com.mellevan.withsea.validation.disabledvalidator;

import android.view.MenuItem;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;

public class WSDisabledValidatorMenu extends WSDisabledValidator {
    private MenuItem button;
    private int resourceEnabled, resourceDisabled;
    private boolean isResource = true;

    /**
     * Starts with the item disabled until the first change event re-evaluates the controls. The
     * icon is not set here, only the enabled state.
     */
    public WSDisabledValidatorMenu(MenuItem button) throws WSException{
        try {
            this.button = button;
            setImageResource(R.drawable.ic_confirm_e, R.drawable.ic_confirm_d);
            button.setEnabled(false);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public WSDisabledValidatorMenu(MenuItem button, boolean isResource) throws WSException{
        try {
            this.button = button;
            this.isResource = isResource;
            setImageResource(R.drawable.ic_confirm_e, R.drawable.ic_confirm_d);
            button.setEnabled(false);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * forceEnable chooses the item's initial enabled state, which holds until a control change
     * triggers the listener.
     */
    public WSDisabledValidatorMenu(MenuItem button, boolean isResource, boolean forceEnable) throws WSException{
        try {
            this.button = button;
            this.isResource = isResource;
            setImageResource(R.drawable.ic_confirm_e, R.drawable.ic_confirm_d);
            button.setEnabled(forceEnable);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * When isResource is false the ids are not stored, and setButtonLook then only toggles enabled
     * state.
     */
    public void setImageResource(int enabled, int disabled) throws WSException{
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
     * Swaps the MenuItem icon rather than a background, using this class's own resource fields.
     */
    @Override
    protected void setButtonLook(boolean enabled) throws WSException{
        try {
            button.setEnabled(enabled);
            if (isResource) {
                if (enabled) button.setIcon(resourceEnabled);
                else button.setIcon(resourceDisabled);
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }
}
