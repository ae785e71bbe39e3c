/*
 * Reworks the button bar of an AlertDialog so its buttons sit centred with no padding, and returns
 * the same dialog so the call can be chained.
 */
package com.mellevan.withsea.util;

import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;

import com.mellevan.withsea.R;

public class AlertDialogCustomUtil {
	
	/**
	 * The panel is looked up by id on the dialog, so if it is not found, nothing is changed and
	 * the dialog is returned as is.
	 */
	public static AlertDialog alertDialogButtonCustom(AlertDialog dialog) {
		ScrollView buttonPanel = (ScrollView) dialog.findViewById(R.id.buttonPanel);
		if( buttonPanel != null ) {
			ButtonBarLayout containerButtons = (ButtonBarLayout) buttonPanel.getChildAt(0);
			View spacer = dialog.findViewById(R.id.spacer);
			if( spacer != null ) {
				// When a spacer view is present, the bar's second child is removed.
				containerButtons.removeView(containerButtons.getChildAt(1));
			}
			
			containerButtons.setPadding(0, 0, 0, 0);
			containerButtons.setGravity(Gravity.CENTER);
		}
		
		return dialog;
	}
}
