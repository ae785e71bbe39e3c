/*
 * Base for the option checkers, giving each a Context for string lookups and the container holding
 * the field to check. check returns true when the field passes or the checker's option is off.
 */
package com.mellevan.withsea.validation.optionvalidator;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;

public abstract class EditTextChecker implements WSOptionValidator {
    protected Context ctx;
    protected EditTextCheckContainer box;
    public EditTextChecker(Context ctx, EditTextCheckContainer box){
        this.ctx = ctx;
        this.box = box;
    }

    public abstract boolean check() throws WSException;
}
