/* Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves: only what the app uses. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Does an activity's sliding-menu work: holds the menu view, lays it over the content in
 * onPostCreate, keeps its open state across recreation, and closes it on Back.
 */
public class SlidingActivityHelper {
    private static final String OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        slidingMenu.attachToActivity(activity);
        if (savedInstanceState != null && savedInstanceState.getBoolean(OPEN))
            slidingMenu.showMenu();
    }

    /** Has no effect: the menu always covers the content view, below the action bar. */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public View findViewById(int id) {
        return slidingMenu != null ? slidingMenu.findViewById(id) : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(OPEN, slidingMenu.isMenuShowing());
    }

    /** The content stays where the activity put it; the menu is laid over it. */
    public void registerAboveContentView(View v, LayoutParams params) {
    }

    public void setBehindContentView(View view, LayoutParams layoutParams) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    /** There is one menu, so this shows it. */
    public void showSecondaryMenu() {
        slidingMenu.showMenu();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
