/*
 * Checks the edit field's text against Android's e-mail address pattern when option flag 1 is set,
 * and passes otherwise.
 */
package com.mellevan.withsea.validation.optionvalidator;

import android.content.Context;
import android.util.Patterns;

import com.mellevan.withsea.R;
import com.mellevan.withsea.validation.WSValidationOption;

public class EditTextEmailChecker extends EditTextChecker {
    public EditTextEmailChecker(Context ctx, EditTextCheckContainer box) {
        super(ctx, box);
    }

    @Override
    public boolean check(){
        // option flag 1: e-mail format
        if (!WSValidationOption.isOptionEnabled(
                box.getOptions(), 1)) {
            return true;
        }

        String value = box.getEditText().getText().toString();
        // matches() requires the whole text to fit the pattern, so an address followed by extra
        // characters fails.
        boolean result = Patterns.EMAIL_ADDRESS.matcher(value).matches();

        // Only the warning text is set with "#label" replaced; unlike the compare checker, its
        // visibility is not changed here.
        if (!result) {
            String warnTxt = ctx.getString(R.string.msg_need_emailtext_confirm);
            warnTxt = warnTxt.replace("#label", box.getLabel());
            box.getTextView().setText(warnTxt);
        }

        return result;
    }
}
