/*
 * Supplies a ViewPager with a single page inflated from one layout. The page view itself is the
 * key object, so isViewFromObject checks identity and destroyItem removes that same view.
 */
package com.mellevan.withsea.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * The one-page WithPOP guide (GuideType.WIPOPGUIDE); GuideActivity hides the paging dots for it.
 */
public class WipopGuideAdapter extends PagerAdapter {
	private Activity activity;

	public WipopGuideAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Object instantiateItem(ViewGroup pager, int position) {
		View v = null;
		try {
			v = LayoutInflater.from(activity).inflate(R.layout.sb_wipop_guide_page, pager, false);
			// If inflation throws, the error is recorded, nothing is added and null is returned as
			// the page key.
			pager.addView(v, 0);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup pager, int position, Object view) {
		pager.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		return pager == obj;
	}

	@Override
	public int getCount() {
		return 1;
	}
}
