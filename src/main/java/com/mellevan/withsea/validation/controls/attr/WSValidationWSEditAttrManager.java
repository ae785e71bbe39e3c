/*
 * Reads an edit field's custom XML attributes from an AttributeSet under the namespace given at
 * construction. These are warn color, height, compare target, validation options, label and
 * whether empty input is accepted. Each getter reads one attribute with its own default, and every
 * failure is rethrown wrapped in WSException.
 */
package com.mellevan.withsea.validation.controls.attr;

import android.content.Context;
import android.util.AttributeSet;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class WSValidationWSEditAttrManager {
	private Context ctx = null;
	private String ns = "";
	private AttributeSet attrs = null;

	private final String ET_HEIGHT					    = "et_height";
	private final String ET_VALIDATION					= "et_validation";
	private final String ET_LABEL	  					= "et_label";
	private final String ET_COMPAREWITH					= "et_comparewith";
	private final String ET_WARN_COLOR                  = "et_warn_color";
	private final String ET_ACCEPT_EMPTY                 = "et_accept_empty";

	public WSValidationWSEditAttrManager(Context ctx, String ns, AttributeSet attrs) {
		this.ctx = ctx;
		this.ns = ns;
		this.attrs = attrs;
	}

	public int getWarnColor() throws WSException{
        try {
			String color = attrs.getAttributeValue(ns, ET_WARN_COLOR);
			return WSUtil.getColorByParseString(color);
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}

	/**
	 * The attribute is read as a dip count, defaulting to 35, and converted to pixels by
	 * WSUtil.dipToPx, so callers get a pixel value.
	 */
	public int getEtHeight() throws WSException{
        try {
			return WSUtil.dipToPx(attrs.getAttributeIntValue(ns, ET_HEIGHT, 35));
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}

	/**
	 * Returns the resource id of the control to compare against, or 0 when absent.
	 * EditTextCompareChecker treats 0 as a failed comparison whenever the compare flag is on.
	 */
	public int getEtComparewith() throws WSException{
        try {
			return attrs.getAttributeResourceValue(ns, ET_COMPAREWITH, 0);
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}

	public int getValidationOption() throws WSException{
        try {
			return attrs.getAttributeIntValue(ns, ET_VALIDATION, 0);
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}

	public String getEditLabel() throws WSException {
        try {
			String text = attrs.getAttributeValue(ns, ET_LABEL);
			if (text != null && !text.isEmpty() && text.charAt(0)=='@'){
				text = ctx.getString(Integer.parseInt(text.substring(1)));
			}
			if (text == null){
				text = "";
			}
			return text;
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}
	
	/**
	 * Defaults to false, so a field rejects empty input unless the attribute explicitly allows it.
	 */
	public boolean getEmptyOption() throws WSException {
        try {
			return attrs.getAttributeBooleanValue(ns, ET_ACCEPT_EMPTY, false);
		}catch (Exception e){
			throw new com.mellevan.withsea.exception.WSException(e);
		}
	}
}
