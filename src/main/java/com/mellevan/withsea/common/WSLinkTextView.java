/*
 * Links are added only through setLinkText; the three constructors just pass their arguments to
 * the AppCompat text view unchanged.
 */
package com.mellevan.withsea.common;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Chat message text view whose web addresses, e-mail addresses and phone numbers can be tapped.
 */
public class WSLinkTextView extends AppCompatTextView {

    public WSLinkTextView(Context context) {
        super(context);
    }

    public WSLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinkText(String text) {
        setText(text);
        // Linkify scans the text already in the view, so it must run after setText; text set later
        // by plain setText gets no links.
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
