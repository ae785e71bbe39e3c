/*
 * A checkbox with a hidden warning text beside it, configured directly from custom XML attributes
 * rather than through an attribute manager. The constructor reads the validation flags, the label,
 * the warning color and whether a warning is shown, then wires a click handler that reports each
 * click to a single change listener. doValidationProc fails only when the ISCHECK option is set
 * and the box is unchecked, and getControlData reports the checked state as text.
 */
package com.mellevan.withsea.validation.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidationChangeEventListener;
import com.mellevan.withsea.validation.WSValidationOption;
import com.mellevan.withsea.validation.WSValidatorControl;

import java.util.Random;

public class WSCheckBox extends LinearLayout implements WSValidatorControl {

    private static final String nsAndroid = "http://schemas.android.com/apk/res/android";
    private static final String wseditns = "http://schemas.android.com/apk/res-auto";

    /**
     * The actual checkbox, built from this control's AttributeSet so its XML attributes also apply
     * to it.
     */
    private CheckBox cb;
    private TextView tv;
    /**
     * Only one listener is kept; addOnChangeEventListener replaces any earlier one.
     */
    private WSValidationChangeEventListener listener;
    private int options = 0;
    private String label = "";
    /**
     * When false, a failed validation still returns false but leaves the warning hidden.
     */
    private boolean isWarnView = false;

    public WSCheckBox(Context context, AttributeSet attrs) throws WSException {
        super(context, attrs);

        try {
            // Orientation is left at the LinearLayout default, horizontal, so the warning text
            // sits to the right of the checkbox.
            setBackground(null);
            setPadding(0, 0, 0, 0);

            cb = new CheckBox(context, attrs);

            // With an XML id, the generator seeded by it gives the checkbox the same id on every
            // inflation; without one, a generated id is used.
            int id = attrs.getAttributeResourceValue(nsAndroid, "id", -1);
            Random random = new Random(id);
            cb.setId(id != -1 ? random.nextInt() : View.generateViewId());

            tv = new TextView(context);

            // Bit flags tested later with WSValidationOption.isOptionEnabled; when the attribute
            // is absent the value is 0, which enables no check.
            options = attrs.getAttributeIntValue(wseditns, "cb_validation", 0);

            //option 중에서 label 값
            String editLabel = attrs.getAttributeValue(wseditns, "cb_label");
            // A value starting with '@' is a resource reference whose remainder is the numeric id,
            // e.g. "@123" loads string resource 123; any other nonempty value is used as the label
            // text, and a missing or empty value leaves the label empty.
            if (editLabel != null && !editLabel.equals("")) {
                if (editLabel.charAt(0) == '@') label = context.getString(Integer.parseInt(editLabel.substring(1)));
                else label = editLabel;
            }
            
            //option 중에서 warn color
            String vtColor = attrs.getAttributeValue(wseditns, "cb_warn_color");
            if (vtColor != null && !vtColor.equals("")) {
                // Uses the same '@' rule as the label but resolves a color resource; any other
                // value is parsed with Color.parseColor, e.g. "#FF0000" for red.
                if (vtColor.charAt(0) == '@') {
                    tv.setTextColor(context.getResources().getColor(Integer.parseInt(vtColor.substring(1))));
                }else {
                    tv.setTextColor(Color.parseColor(vtColor));
                }
            }

            tv.setVisibility(GONE);
            isWarnView = attrs.getAttributeBooleanValue(wseditns, "cb_warn", false);

            // Here addView is the inherited LinearLayout method, so the checkbox and the warning
            // join this layout in that order.
            addView(cb);
            addView(tv);

            // Must run after the checkbox is created, since it attaches the click handler to it.
            setEvent();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {


        try
        {

            cb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Reports every click, whether it checks or unchecks the box, and records
                        // any error instead of throwing it.
                        listener.onProc(getThisObj());
                    } catch (Exception e)
                    {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

        } catch (Exception e)
        {
            throw new WSException(e);

        }



    }

    private WSCheckBox getThisObj()
    {
        return this;
    }

    /**
     * Flips the warning between shown and gone on each call.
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

    public View getControl() {
        return cb;
    }

    public TextView getTextView() {
        return tv;
    }

    /**
     * The message comes from msg_need_check_confirm with every "#label" replaced, so a template
     * "Please confirm #label" with label "Terms" reads "Please confirm Terms".
     */
    @Override
    public boolean doValidationProc() throws WSException {
        try {
            tv.setVisibility(GONE);
            boolean ret = true; //실제 합쳐서 반환될 결과값
            String msg = "";

            if (WSValidationOption.isOptionEnabled(options, WSValidationOption.ISCHECK)) {
                if (!cb.isChecked()) {
                    ret = false;
                    if (isWarnView) {
                        msg = getContext().getString(R.string.msg_need_check_confirm);
                        msg = msg.replace("#label", label);
                        tv.setText(msg);
                        tv.setVisibility(VISIBLE);
                    }

                }
            }

            return ret;

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void addOnChangeEventListener(WSValidationChangeEventListener listener) throws WSException {
        try {
            this.listener = listener;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns "true" when checked and an empty string when not, so an unchecked box reads as empty
     * data.
     */
    @Override
    public String getControlData() throws WSException
    {
        try
        {
            String ret = "";
            if(cb.isChecked()) ret = "true";
            return ret;
        } catch (Exception e)
        {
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
     * Always false, so an unchecked box is never accepted as empty.
     */
    @Override
    public boolean getAcceptEmpty() throws WSException {
        return false;
    }
}
