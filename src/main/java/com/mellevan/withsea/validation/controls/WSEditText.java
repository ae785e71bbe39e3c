/*
 * An edit field with a hidden warning text under it, configured from XML through an attribute
 * manager. The manager supplies the field height, validation flags, label, the id of a control to
 * compare with, a warning color and whether empty input is accepted. Each text change is reported
 * to every registered listener, so validation can follow typing. doValidationProc bundles the
 * field, the warning, the label, the parent view, the comparison id and the flags into one
 * container, then runs email, password and comparison checks in that order. It stops at the first
 * failure and then shows the warning.
 */
package com.mellevan.withsea.validation.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.DefaultEditText;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidationChangeEventListener;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.attr.WSValidationWSEditAttrManager;
import com.mellevan.withsea.validation.optionvalidator.EditTextCheckContainer;
import com.mellevan.withsea.validation.optionvalidator.EditTextCompareChecker;
import com.mellevan.withsea.validation.optionvalidator.EditTextEmailChecker;
import com.mellevan.withsea.validation.optionvalidator.EditTextPwdChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WSEditText extends LinearLayout implements WSValidatorControl {

    private static final String ns = "http://schemas.android.com/apk/res-auto";
    private static final String nsAndroid = "http://schemas.android.com/apk/res/android";

    /**
     * The actual edit field; it receives this control's AttributeSet, so its XML attributes also
     * apply to it.
     */
    private DefaultEditText et;
    private TextView tv;

    private WSValidationWSEditAttrManager attrMgr;

    /**
     * All listeners are called in registration order after each text change.
     */
    private List<WSValidationChangeEventListener> listener = new ArrayList<>();
    private int options = 0;
    private String label = "";
    /**
     * Id handed to the comparison check, together with the parent view, inside the check
     * container.
     */
    private int compareControlId = 0;

    /**
     * Exposed through getAcceptEmpty; doValidationProc here does not read it.
     */
    private boolean acceptEmpty = false;

    public WSEditText(Context ctx, AttributeSet attrs) throws WSException {
        super(ctx, attrs);

        try {
            setOrientation(LinearLayout.VERTICAL);
            setBackground(null);
            setPadding(0, 0, 0, 0);

            //attrs 에 들어있는 값들을 읽어오는 데 필요함
            attrMgr = new WSValidationWSEditAttrManager(ctx, ns, attrs);

            et = new DefaultEditText(ctx, attrs);
            int id = attrs.getAttributeResourceValue(nsAndroid, "id", -1);
            // Seeded with the XML id so the ids of the edit field and the warning text are
            // repeatable; without an XML id, unique ids are generated instead.
            Random random = new Random(id);
            et.setId(id != -1 ? random.nextInt() : View.generateViewId());

            tv = new TextView(ctx);
            // Takes the next value from the same generator, so the warning's id follows the edit
            // field's in a fixed sequence for a given seed.
            tv.setId(id != -1 ? random.nextInt() : View.generateViewId());

            int etHeight = attrMgr.getEtHeight();

            // Width fills this layout; height is the value the manager read from XML.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, etHeight);
            et.setLayoutParams(lp);

            options = attrMgr.getValidationOption();
            label = attrMgr.getEditLabel();
            compareControlId = attrMgr.getEtComparewith();

            int vtColor = attrMgr.getWarnColor();
            // Zero means no color was given, so the default text color is kept.
            if (vtColor != 0) {
                tv.setTextColor(vtColor);
            }

            // Aligns the warning's left edge with the edit field's text by copying the field's
            // left padding.
            tv.setPadding(et.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());

            tv.setVisibility(GONE);

            acceptEmpty = attrMgr.getEmptyOption();

            // Uses the inherited addView, so the field comes first and the warning sits below it
            // in the vertical layout.
            addView(et);
            addView(tv);

            // Runs after the field is created, because it attaches the text watcher to it.
            setEvent();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        for (WSValidationChangeEventListener el : listener) {
                            el.onProc(getThisObj());
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }

                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private WSEditText getThisObj() {
        return this;
    }

    /**
     * Flips the warning's visibility on each call, regardless of its current text.
     */
    public void showMessage() throws WSException {
        try {
            if (tv.getVisibility() == GONE) tv.setVisibility(VISIBLE);
            else tv.setVisibility(GONE);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public int getOptions() {
        return options;
    }

    public Editable getText() {
        return et.getText();
    }

    public void setText(String text) {
        et.setText(text);
    }

    public CharSequence getHint() {
        return et.getHint();
    }

    public void setHint(String hint) {
        et.setHint(hint);
    }

    public View getControl() {
        return et;
    }

    public TextView getTextView() {
        return tv;
    }

    /**
     * Hides the old warning first, so a passing result leaves nothing shown.
     */
    @Override
    public boolean doValidationProc() throws WSException {
        try {
            tv.setVisibility(GONE);
            boolean ret = true; //실제 합쳐서 반환될 결과값

            //체크를 한번에 해주는 container
            EditTextCheckContainer box = new EditTextCheckContainer(et, tv, label,
                    (View) getParentForAccessibility(), compareControlId, options);

            // ret starts true, so the email check always runs; each later check runs only if every
            // earlier one passed, so an email failure means the password and comparison checks
            // never run.
            if (ret) ret = new EditTextEmailChecker(getContext(), box).check();
            if (ret) ret = new EditTextPwdChecker(getContext(), box).check();
            if (ret) ret = new EditTextCompareChecker(getContext(), box).check();


            // Only makes the warning visible; its text is not set here, only by whatever the
            // checkers do with the view passed in the container.
            if (!ret) tv.setVisibility(VISIBLE);

            return ret;

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void addOnChangeEventListener(WSValidationChangeEventListener listener) throws WSException {
        try {
            this.listener.add(listener);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns the raw text, with no trimming; it is an empty string when nothing is typed.
     */
    @Override
    public String getControlData() throws WSException {
        try {
            return et.getText().toString();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void setControlLabel(String label) throws WSException {
        this.label = label;
    }

    @Override
    public String getControlLabel() throws WSException {
        return this.label;
    }

    /**
     * Unlike the other controls here, this returns the empty option read from XML.
     */
    @Override
    public boolean getAcceptEmpty() throws WSException {
        return this.acceptEmpty;
    }

    /**
     * Returns the same object as getControl, typed as EditText.
     */
    public EditText getEditTextObj() {
        return et;
    }
}
