/*
 * A WebView that reports itself as a text editor, so the input method treats it as a target for
 * typing and can show the soft keyboard for it. Each constructor only passes its arguments to the
 * matching WebView constructor.
 */
package com.mellevan.withsea.more.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewForKeyboard extends WebView {

    public WebViewForKeyboard(Context context) {
        super(context);
    }

    public WebViewForKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewForKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewForKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WebViewForKeyboard(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Returns true in every state, not only when a field in the page has focus.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
