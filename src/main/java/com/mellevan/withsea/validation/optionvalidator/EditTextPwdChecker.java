/*
 * Checks the edit field's text with WSUtil.isCorrectPassword when option flag 2 is set, and passes
 * otherwise.
 */
package com.mellevan.withsea.validation.optionvalidator;

import android.content.Context;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidationOption;

public class EditTextPwdChecker extends EditTextChecker {

    public EditTextPwdChecker(Context ctx, EditTextCheckContainer box) {
        super(ctx, box);
    }

    @Override
    public boolean check(){
        // option flag 2: password format
        if (!WSValidationOption.isOptionEnabled(
                box.getOptions(), 2)) {
            return true;
        }

        String value = box.getEditText().getText().toString();
        boolean result = WSUtil.isCorrectPassword(value);

        // On failure the warning text gets "#label" replaced by the field's label, and its
        // visibility is left unchanged.
        if (!result) {
            String warnTxt = ctx.getString(R.string.msg_need_password_confirm);
            warnTxt = warnTxt.replace("#label", box.getLabel());
            box.getTextView().setText(warnTxt);
        }

        return result;
    }

}
