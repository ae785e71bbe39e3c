package com.mellevan.withsea.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The plain edit field inside validation.controls.WSEditText, built from the same XML
 * attributes as the WSEditText.
 */
public class DefaultEditText extends AppCompatEditText {

    public DefaultEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
