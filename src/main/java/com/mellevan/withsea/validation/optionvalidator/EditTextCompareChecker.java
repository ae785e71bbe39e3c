/*
 * Checks that an edit field's text equals another control's data when option flag 64 is set. With
 * the flag off it passes at once. It fails silently when no compare id is set or no view with that
 * id exists under the access view. Otherwise it compares the texts and writes a visible warning on
 * mismatch.
 */
package com.mellevan.withsea.validation.optionvalidator;

import android.content.Context;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.validation.WSValidationOption;
import com.mellevan.withsea.validation.WSValidatorControl;

public class EditTextCompareChecker extends EditTextChecker {

    public EditTextCompareChecker(Context ctx, EditTextCheckContainer box) {
        super(ctx, box);
    }

    @Override
    public boolean check() throws WSException{
        try {
            View caller = box.getAccessView();
            int controlId = box.getCompareControlId();

            // option flag 64: compare with another control
            if (!WSValidationOption.isOptionEnabled(
                    box.getOptions(), 64)) {
                return true;
            }

            if (controlId == 0){
                return false;
            }

            // A found view that is not a WSValidatorControl causes a ClassCastException, rethrown
            // as WSException.
            WSValidatorControl compareControl = (WSValidatorControl) caller.findViewById(controlId);

            if (compareControl == null){
                return false;
            }

            return compareValue(compareControl);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * The comparison is exact and case-sensitive String.equals. "#label" and "#clabel" in the
     * message are replaced with this field's label and the other control's label, and the warning
     * view is made visible.
     */
    private boolean compareValue(WSValidatorControl compareControl) throws WSException{
        try {
            String compareValue = compareControl.getControlData();
            String value = box.getEditText().getText().toString();
            String compareLabel = compareControl.getControlLabel();

            if (!compareValue.equals(value)) {
                String warnTxt = ctx.getString(R.string.msg_need_password_compare);
                warnTxt = warnTxt.replace("#label", box.getLabel()).replace("#clabel", compareLabel);
                box.getTextView().setText(warnTxt);
                box.getTextView().setVisibility(View.VISIBLE);
                return false;
            } else {
                return true;
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }
}
