/*
 * Adds a sliding menu to the app's base activity by forwarding lifecycle callbacks, content-view
 * setup, menu control and key handling to a SlidingActivityHelper held in mHelper. The helper is
 * built in onCreate, so every other method depends on onCreate having run first. Views given to
 * setContentView are both shown by the activity and registered with the helper as the front
 * content, while views given to setBehindContentView go to the helper alone. Each helper call sits
 * in a try block whose catch wraps the exception in WSException, hands it to
 * WSUtil.saveExceptionInfo and carries on instead of rethrowing.
 */
package com.mellevan.withsea.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class WSAppCompatSlidingActivity extends WSAppCompatActivity implements SlidingActivityBase {

    /**
     * Assigned once in onCreate and read by every method below for menu state, views and key
     * handling.
     */
    protected SlidingActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If building the helper throws, the exception is only recorded, so the activity still
        // finishes creating.
        try {
            mHelper = new SlidingActivityHelper(this);
            mHelper.onCreate(savedInstanceState);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Runs after super.onPostCreate, by which point any setContentView and
            // setBehindContentView calls made in onCreate have already reached the helper.
            mHelper.onPostCreate(savedInstanceState);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /*
     * Looks in the activity's own views first, then in the sliding menu.
     */
    @Override
    public View findViewById(int id) {
        View v = null;
        try {
            v = super.findViewById(id);
            if (v != null) {
                return v;
            }
            // Reached only when the activity has no such view, for example an id that exists only
            // inside the behind view.
            return mHelper.findViewById(id);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Reached only after an exception; super either threw or returned null, so the result here
        // is null.
        return v;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Written after the superclass state so the helper's entries share the bundle later
            // passed back to onCreate and onPostCreate.
            mHelper.onSaveInstanceState(outState);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setContentView(int id) {
        try {
            // Inflating with a null parent drops the layout root's own layout_ attributes; the
            // View overload below then applies MATCH_PARENT in both directions.
            setContentView(getLayoutInflater().inflate(id, null));
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setContentView(View v) {
        try {
            setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // Outside the try block, so a failure in the activity's own setContentView reaches the
        // caller instead of being recorded; the helper learns of the view only after super
        // returns.
        super.setContentView(v, params);
        try {
            mHelper.registerAboveContentView(v, params);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setBehindContentView(int id) {
        try {
            setBehindContentView(getLayoutInflater().inflate(id, null));
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setBehindContentView(View v) {
        try {
            setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        try {
            // No superclass call here: the behind view is handed to the helper only and never
            // becomes the activity's content.
            mHelper.setBehindContentView(v, params);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public SlidingMenu getSlidingMenu() {
        SlidingMenu menu = null;
        try {
            menu = mHelper.getSlidingMenu();
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Null when the helper call throws.
        return menu;
    }

    public void toggle() {
        try {
            mHelper.toggle();
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void showContent() {
        try {
            mHelper.showContent();
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void showMenu() {
        try {
            mHelper.showMenu();
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void showSecondaryMenu() {
        try {
            mHelper.showSecondaryMenu();
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setSlidingActionBarEnabled(boolean b) {
        try {
            mHelper.setSlidingActionBarEnabled(b);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // The helper sees the key first and only a true result ends here; a false result or a
            // thrown exception both fall through to the superclass, so a key the menu ignores
            // still reaches the activity.
            boolean b = mHelper.onKeyUp(keyCode, event);
            if (b)
                return b;
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return super.onKeyUp(keyCode, event);
    }
}
