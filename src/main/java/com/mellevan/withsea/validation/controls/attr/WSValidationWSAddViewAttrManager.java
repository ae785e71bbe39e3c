/*
 * Reads a container view's custom XML attributes from an AttributeSet under the namespace given at
 * construction. Each getter reads one attribute and turns it into a color, label text or
 * validation option int. Any exception during a lookup is rethrown wrapped in WSException, so
 * callers handle only that one type.
 */
package com.mellevan.withsea.validation.controls.attr;

import android.content.Context;
import android.util.AttributeSet;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class WSValidationWSAddViewAttrManager {
    private Context ctx = null;
    private String ns = "";
    private AttributeSet attrs = null;

    private final String CN_VALIDATION				= "cn_validation";
    private final String CN_LABEL						= "cn_label";

    private final String CN_WARN_COLOR           = "cn_warn_color";

    public WSValidationWSAddViewAttrManager(Context ctx,String ns, AttributeSet attrs) {
        this.ctx = ctx;
        this.ns = ns;
        this.attrs = attrs;
    }

    public int getWarnColor() throws WSException{
        try {
            String color = attrs.getAttributeValue(ns, CN_WARN_COLOR);
            return WSUtil.getColorByParseString(color);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public String getContainerLabel() throws WSException {
        try {
            String text = attrs.getAttributeValue(ns, CN_LABEL);
            if (text != null && !text.isEmpty() && text.charAt(0)=='@'){
                text = ctx.getString(Integer.parseInt(text.substring(1)));
            }
            if (text == null){
                text = "";
            }
            return text;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Returns 0 when the attribute is absent, meaning no option flags are set.
     */
    public int getValidationOption() throws WSException{
        try {
            return attrs.getAttributeIntValue(ns, CN_VALIDATION, 0);
        }catch (Exception e){
            throw new WSException(e);
        }
    }
}
