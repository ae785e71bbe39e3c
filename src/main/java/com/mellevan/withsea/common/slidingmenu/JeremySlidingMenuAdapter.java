/*
 * Implements the library-neutral sliding menu contract by forwarding each call to one
 * SlidingActivityHelper built for the activity. The activity passes its lifecycle, view and key
 * calls through triggerAction by name, and init sets the menu to slide in from the right. open and
 * close show the menu or the content, and the listener setters wrap the app's listeners in the
 * library's own.
 */
package com.mellevan.withsea.common.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

import java.util.Map;

/**
 * SlidingMenuAdapter on the jfeinstein SlidingMenu library: the activity calls are passed to a
 * SlidingActivityHelper, and the menu slides in from the right.
 */
public class JeremySlidingMenuAdapter implements SlidingMenuAdapter {

    /**
     * Holds the library's menu state for the activity; every method works through it.
     */
    private SlidingActivityHelper mHelper;

    public JeremySlidingMenuAdapter(Activity activity) {
        mHelper = new SlidingActivityHelper(activity);
    }

    @Override
    public void init(Object option) {
        // The option is not read, so the mode is always RIGHT.
        mHelper.getSlidingMenu().setMode(SlidingMenu.RIGHT);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object triggerAction(String action, Object param) {
        // The action name fixes the type of param: a Bundle for the lifecycle calls and an Integer
        // id for findViewById. The map actions use the keys "view" and "params", or "keyCode" and
        // "event". A param of the wrong type throws ClassCastException.
        switch (action) {
            case "onCreate":
                mHelper.onCreate((Bundle) param);
                break;
            case "onPostCreate":
                mHelper.onPostCreate((Bundle) param);
                break;
            case "onSaveInstanceState":
                mHelper.onSaveInstanceState((Bundle) param);
                break;
            case "findViewById":
                return mHelper.findViewById((Integer) param);
            case "registerAboveContentView": {
                Map<String, Object> map = (Map<String, Object>) param;
                mHelper.registerAboveContentView((View) map.get("view"), (ViewGroup.LayoutParams) map.get("params"));
                break;
            }
            case "setBehindContentView": {
                Map<String, Object> map = (Map<String, Object>) param;
                mHelper.setBehindContentView((View) map.get("view"), (ViewGroup.LayoutParams) map.get("params"));
                break;
            }
            case "onKeyUp": {
                Map<String, Object> map = (Map<String, Object>) param;
                // The helper's boolean is returned as a Boolean, so the activity can tell whether
                // the key was used.
                return mHelper.onKeyUp((Integer) map.get("keyCode"), (KeyEvent) map.get("event"));
            }
        }
        // Lifecycle and content actions, and any unknown action name, return null.
        return null;
    }

    @Override
    public void open() {
        mHelper.showMenu();
    }

    @Override
    public void close() {
        mHelper.showContent();
    }

    @Override
    public void setOnOpenedListener(final MenuOpenedListener listener) {
        mHelper.getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                listener.onOpened();
            }
        });
    }

    @Override
    public void setOnClosedListener(final MenuClosedListener listener) {
        mHelper.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                listener.onClosed();
            }
        });
    }
}
