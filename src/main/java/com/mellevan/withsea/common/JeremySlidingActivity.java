/*
 * Base activity that forwards its lifecycle hooks, view lookups, content setup and key events to a
 * SlidingMenuAdapter through named triggerAction calls. Subclasses keep using normal Activity
 * calls while the adapter receives each event. The adapter is built in onCreate, and every later
 * hook depends on it. Each forwarded call catches its own exceptions and logs them as WSException.
 * Content flows one way: setContentView(int) inflates, setContentView(View) adds full-size layout
 * params, and the three-argument form installs the view and passes it to the adapter as a map.
 */
package com.mellevan.withsea.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellevan.withsea.common.slidingmenu.JeremySlidingMenuAdapter;
import com.mellevan.withsea.common.slidingmenu.SlidingMenuAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;
import java.util.Map;

public class JeremySlidingActivity extends WSAppCompatActivity {

    /**
     * Created in onCreate and null before that; a forwarding call made while it is null fails, and
     * the failure is caught and logged.
     */
    protected SlidingMenuAdapter sma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            sma = new JeremySlidingMenuAdapter(this);
            sma.triggerAction("onCreate",savedInstanceState);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public SlidingMenuAdapter getMenuAdapter() {
        return sma;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            sma.triggerAction("onPostCreate",savedInstanceState);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Looks in the activity's own content first and asks the adapter (action "findViewById") only
     * when that finds nothing. This lets views held by the adapter still be found. Returns null if
     * neither has the id or if the adapter call fails.
     */
    public View findViewById (int id) {
        View v = null;
        try {
            v = super.findViewById(id);
            if (v != null) return v;
            v = (View) sma.triggerAction("findViewById",id);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return v;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            sma.triggerAction("onSaveInstanceState", outState);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void setContentView(int id) {
        try {
            setContentView(getLayoutInflater().inflate(id, null));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void setContentView(View v) {
        try {
            setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
        // The view is installed in the activity before the adapter is told about it, so the
        // adapter receives a view that already has a parent.
        super.setContentView(v, params);
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("view", v);
            map.put("params", params);
            sma.triggerAction("registerAboveContentView", map);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setBehindContentView(int id) {
        try {
            setBehindContentView(getLayoutInflater().inflate(id, null));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void setBehindContentView(final View v) {
        try {
            setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Unlike setContentView, nothing is attached to the activity here. The view and params are
     * only handed to the adapter under the keys "view" and "params".
     */
    public void setBehindContentView(final View v, android.view.ViewGroup.LayoutParams params) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("view", v);
            map.put("params", params);
            sma.triggerAction("setBehindContentView", map);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("keyCode", keyCode);
            map.put("event", event);
            Boolean b = (Boolean) sma.triggerAction("onKeyUp", map);
            // Only a Boolean true from the adapter consumes the key. A null or false result, or a
            // caught error, falls through to the default handling.
            if (b!=null&&b) return b;
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return super.onKeyUp(keyCode, event);
    }
}
