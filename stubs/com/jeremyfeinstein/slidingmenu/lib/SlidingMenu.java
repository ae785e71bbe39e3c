/* Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves: only what the app uses. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu laid over the activity's content: showMenu shows the menu view, showContent hides
 * it, each followed by the opened or closed listener. No sliding animation or drag gestures.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void setMenu(View v) {
        removeAllViews();
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The menu covers the whole content, so the side (LEFT or RIGHT) changes nothing here. */
    public void setMode(int mode) {
    }

    /** Lays the menu over the activity's content view. */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
        if (openedListener != null)
            openedListener.onOpened();
    }

    public void showContent() {
        setVisibility(GONE);
        if (closedListener != null)
            closedListener.onClosed();
    }

    public void toggle() {
        if (isMenuShowing())
            showContent();
        else
            showMenu();
    }

    /** There is no dragging here: the menu opens and closes only through the calls above. */
    public void setSlidingEnabled(boolean enabled) {
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }
}
