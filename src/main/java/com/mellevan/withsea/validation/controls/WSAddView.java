/*
 * Wraps an inner vertical layout that collects child views, with a hidden warning text below it,
 * and validates that at least one child has been added. The public addView and remove methods are
 * redirected to the inner layout, and each change is followed by a call to every registered change
 * listener, so a validator can re-check the control whenever its contents change. doValidationProc
 * and getControlData read only the inner layout's child count. On failure the warning text is
 * shown, built from the label read from the XML attributes.
 */
package com.mellevan.withsea.validation.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidationChangeEventListener;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.attr.WSValidationWSAddViewAttrManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WSAddView extends LinearLayout implements WSValidatorControl {

    private static final String ns = "http://schemas.android.com/apk/res-auto";
    private static final String nsAndroid = "http://schemas.android.com/apk/res/android";

    /**
     * Inner layout that holds every child added through addView; getControl returns it.
     */
    private LinearLayout av;
    private TextView tv;

    private WSValidationWSAddViewAttrManager attrMgr;

    /**
     * Every listener added here is called, in the order it was registered, after each child is
     * added or removed.
     */
    private List<WSValidationChangeEventListener> listener = new ArrayList<>();
    /**
     * Validation flags read from XML; getOptions exposes them, but doValidationProc here does not
     * consult them.
     */
    private int options = 0;
    private String label = "";

    public WSAddView(Context ctx, AttributeSet attrs) throws WSException {
        super(ctx, attrs);

        try {
            setOrientation(LinearLayout.VERTICAL);
            setBackground(null);
            setPadding(0, 0, 0, 0);

            //attrs 에 들어있는 값들을 읽어오는 데 필요함
            attrMgr = new WSValidationWSAddViewAttrManager(ctx, ns, attrs);

            // Built from the same AttributeSet, so the XML attributes given to this control also
            // apply to the inner layout.
            av = new LinearLayout(ctx, attrs);
            int id = attrs.getAttributeResourceValue(nsAndroid, "id", -1);
            // With an XML id, seeding with it gives the inner layout the same id on every
            // inflation; without one, a generated id is used and the seeded generator goes unused.
            Random random = new Random(id);
            av.setId(id != -1 ? random.nextInt() : View.generateViewId());

            tv = new TextView(ctx);

            options = attrMgr.getValidationOption();
            label = attrMgr.getContainerLabel();

            // Zero is treated as no color given, so the warning keeps its default text color.
            int vtColor = attrMgr.getWarnColor();
            if (vtColor != 0) {
                tv.setTextColor(vtColor);
            }

            // Indents the warning by the inner layout's left padding so it lines up with the added
            // content.
            tv.setPadding(av.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());

            tv.setVisibility(GONE);

            // super is needed because this class's own addView puts views into the inner layout;
            // calling it here would try to add the inner layout to itself.
            super.addView(av);
            super.addView(tv);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private WSAddView getThisObj() {
        return this;
    }

    /**
     * Toggles the warning between shown and gone on each call, whatever text it currently holds.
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
        return av;
    }

    public TextView getTextView() {
        return tv;
    }

    /**
     * Hides any earlier warning first, so a pass leaves nothing shown; for example, label "Photos"
     * with no children returns false and shows the label followed by the fixed empty notice.
     */
    @Override
    public boolean doValidationProc() throws WSException {
        try {
            tv.setVisibility(GONE);
            boolean ret = true; //실제 합쳐서 반환될 결과값
            String msg = "";

            // No children counts as empty, so validation fails only when nothing has been added.
            if (av.getChildCount() == 0) {
                msg = getControlLabel() + " (이)가 비어 있습니다. ";
                tv.setText(msg);
                tv.setVisibility(VISIBLE);
                ret = false;
            }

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
     * Returns the child count as text, e.g. "3" for three children, or null when there are none,
     * so the control reads as having no data.
     */
    @Override
    public String getControlData() throws WSException {
        try {
            if (av.getChildCount() == 0) return null;
            return av.getChildCount() + "";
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
     * Always false, so an empty container is never accepted.
     */
    @Override
    public boolean getAcceptEmpty() throws WSException {
        return false;
    }

    /**
     * Errors are recorded through WSUtil.saveExceptionInfo rather than thrown, so a failing
     * listener does not undo the child already added to the inner layout.
     */
    @Override
    public void addView(View child) {
        try {
            av.addView(child);
            listenerProc();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void removeView(View view) {
        try {
            av.removeView(view);
            listenerProc();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * The index counts only the inner layout's children, not the warning text.
     */
    @Override
    public void removeViewAt(int idx) {
        try {
            av.removeViewAt(idx);
            listenerProc();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Clears only the inner layout's children; the inner layout and the warning stay attached to
     * this view.
     */
    @Override
    public void removeAllViews() {
        try {
            av.removeAllViews();
            listenerProc();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Passes this control to each listener in turn; the first listener that throws stops the rest,
     * and its error is rethrown wrapped.
     */
    private void listenerProc() throws WSException {
        try {
            for (WSValidationChangeEventListener el : listener) {
                el.onProc(getThisObj());
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
