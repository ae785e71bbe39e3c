package com.mellevan.withsea.sms;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

/**
 * A two-item menu dialog whose items get the touch effect and share one click listener.
 */
public class SMSMenuDialog extends Dialog implements View.OnTouchListener {
	
	/**
	 * Must be called after construction, since the items come from the layout set in the
	 * constructor.
	 */
	void setOnMenuClickListener(View.OnClickListener listener) {
		View menu1 = (View)findViewById(R.id.item1);
    	View menu2 = (View)findViewById(R.id.item2);
    	menu1.setOnTouchListener(this);
    	menu2.setOnTouchListener(this);
    	
    	menu1.setOnClickListener(listener);
    	menu2.setOnClickListener(listener);
	}

	SMSMenuDialog(Context context) {
        super(context, R.style.cust_dialog);
        setContentView(R.layout.sms_list_menu);
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The touch effect runs on each touch event; returning false leaves the click to normal
		// handling, which fires it once on a release over the item.
		WSUtil.MenuEffect(view, this, event, null);
		return false;
	}
}
