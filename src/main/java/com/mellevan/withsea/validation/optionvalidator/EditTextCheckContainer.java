/*
 * Groups everything one option check needs about a single edit field. This covers the EditText
 * whose text is checked, the TextView that receives warning text, the label put into messages and
 * the view used to find a comparison control by id. It also holds that control's id and the option
 * flag bits. Every field has a setter, so a container can be re-pointed after construction.
 */
package com.mellevan.withsea.validation.optionvalidator;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextCheckContainer {
	private EditText 	editText 					= null;
	private TextView	textView					= null;
	private String		label					= "";
	/**
	 * Root view searched with findViewById to locate the control named by compareControlId.
	 */
	private View		accessView				= null;
	/**
	 * 0 means no comparison target; the compare checker fails in that case when its flag is set.
	 */
	private int			compareControlId 		= 0;
	private int			options					= 0;

	public EditTextCheckContainer(EditText editText, TextView textView, String label,
			View accessView, int compareControlId, int options) {
		this.editText = editText;
		this.textView = textView;
		this.label = label;
		this.accessView = accessView;
		this.compareControlId = compareControlId;
		this.options = options;
	}

	public EditText getEditText() {
		return editText;
	}
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	public TextView getTextView() {
		return textView;
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public View getAccessView() {
		return accessView;
	}
	public void setAccessView(View accessView) {
		this.accessView = accessView;
	}
	public int getCompareControlId() {
		return compareControlId;
	}
	public void setCompareControlId(int compareControlId) {
		this.compareControlId = compareControlId;
	}
	public int getOptions() {
		return options;
	}
	public void setOptions(int options) {
		this.options = options;
	}
}
