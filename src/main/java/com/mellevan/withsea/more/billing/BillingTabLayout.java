package com.mellevan.withsea.more.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * To be used with ViewPager to provide a tab indicator component which follows
 * the user's scroll progress.
 * <p>
 * Add it to the view hierarchy and call {@link #setViewPager(ViewPager)} with the ViewPager
 * this layout is being used for.
 * <p>
 * Colors can be set via {@link #setSelectedIndicatorColors(int...)} and
 * {@link #setDividerColors(int...)}, or through the {@link TabColorizer} interface.
 * <p>
 * The tab views are created by {@link #createDefaultTabView(Context, int)}.
 */
public class BillingTabLayout extends HorizontalScrollView {


    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Holds one tab view per adapter page; its child index equals the page index.
     */
    private final BillingTabStrip mTabStrip;

    private ViewPager mViewPager;

    public BillingTabLayout(Context context) throws WSException {
        this(context, null);
    }

    public BillingTabLayout(Context context, AttributeSet attrs) throws WSException {
        this(context, attrs, 0);
    }

    public BillingTabLayout(Context context, AttributeSet attrs, int defStyle) throws WSException {
        super(context, attrs, defStyle);
        try {
            // Disable the Scroll Bar
            setHorizontalScrollBarEnabled(false);
            // Make sure that the Tab Strips fills this View
            setFillViewport(true);

            mTabStrip = new BillingTabStrip(context);
            addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) throws WSException {
        try {
            mTabStrip.setCustomTabColorizer(tabColorizer);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sets the colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mTabStrip.setSelectedIndicatorColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sets the colors to be used for tab dividers.
     */
    public void setDividerColors(int... colors) throws WSException {
        try {
            mTabStrip.setDividerColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link BillingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the {@link ViewPager} to display and build one tab per page of its adapter.
     */
    public void setViewPager(ViewPager viewPager) throws WSException {
        try {
            // Old tabs are removed first, so a repeat call never leaves duplicate tabs.
            mTabStrip.removeAllViews();

            mViewPager = viewPager;
            if (viewPager != null) {
                // This replaces any listener already set on the pager; outside listeners must go
                // through setOnPageChangeListener so they are forwarded.
                viewPager.setOnPageChangeListener(new InternalViewPagerListener());
                populateTabStrip();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * Create the view used for the tab at {@code order}: a FrameLayout holding a centered,
     * bold title text.
     */
    protected FrameLayout createDefaultTabView(Context context, int order) throws WSException {
        try {
            FrameLayout fl = new FrameLayout(context);

            TextView tv = new TextView(context);
            fl.addView(tv);
            FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            img_params.gravity = Gravity.CENTER;

            tv.setLayoutParams(img_params);
            tv.setGravity(Gravity.CENTER);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            // Requires the pager and its adapter to be set; the page count becomes the divisor of
            // the tab width, so an adapter with zero pages would throw here.
            int pageCount = mViewPager.getAdapter().getCount();


            // Tab 0 starts in the selected color and tab 1 in the normal color; any other order
            // gets no title.
            switch (order) {
                case 0:
                    tv.setText(context.getString(R.string.label_premium_subscription));
                    tv.setTextColor(context.getResources().getColor(R.color.C_assist_lev1));
                    break;
                case 1:
                    tv.setText(context.getString(R.string.label_kt_benefit));
                    tv.setTextColor(context.getResources().getColor(R.color.T_C_lev2));
                    break;
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            fl.setMinimumWidth(displaymetrics.widthPixels / 2);
            fl.setMinimumHeight((int) context.getResources().getDimension(R.dimen.tab_height));
            // The screen width is split evenly across pages, e.g. 1080 px over 1 page gives a 1080
            // px tab, and over 2 pages gives 540 px each.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displaymetrics.widthPixels / pageCount, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            fl.setLayoutParams(params);
            fl.setPadding(0, 0, 0, WSUtil.dipToPx(2));
            return fl;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void populateTabStrip() throws WSException {
        try {
            final PagerAdapter adapter = mViewPager.getAdapter();
            final View.OnClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < adapter.getCount(); i++) {
                View tabView = null;


                tabView = createDefaultTabView(getContext(), i);
                tabView.setOnClickListener(tabClickListener);
                mTabStrip.addView(tabView);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (mViewPager != null) {
                // Brings the current page's tab into view once the layout is attached.
                scrollToTab(mViewPager.getCurrentItem(), 0);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) throws WSException {
        try {
            final int tabStripChildCount = mTabStrip.getChildCount();
            // Out-of-range indexes are ignored, including when no tabs have been built yet.
            if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
                return;
            }

            View selectedChild = mTabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                // positionOffset is in pixels, added to the tab's left edge.
                int targetScrollX = selectedChild.getLeft() + positionOffset;

                scrollTo(targetScrollX, 0);

            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setNumbers(int[] numbers) throws WSException {
        try {
            mTabStrip.setNumbers(numbers);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Allows control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        public int getIndicatorColor(int position);

        /**
         * @return return the color of the divider for {@code position}.
         */
        public int getDividerColor(int position);

    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                int tabStripChildCount = mTabStrip.getChildCount();
                if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                    return;
                }

                mTabStrip.onViewPagerPageChanged(position, positionOffset);

                View selectedTitle = mTabStrip.getChildAt(position);
                // The fractional page offset is converted to pixels using the width of the current
                // tab, e.g. 0.5 × 540 gives 270 px.
                int extraOffset = (selectedTitle != null)
                        ? (int) (positionOffset * selectedTitle.getWidth())
                        : 0;
                scrollToTab(position, extraOffset);

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            try {
                mScrollState = state;
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrollStateChanged(state);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // While a drag or settle is in progress, onPageScrolled already moves the strip,
                // so the strip is only synced here when the pager is idle.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageSelected(position);
                }

                // Assumes every tab is a FrameLayout whose first child is the TextView built in
                // createDefaultTabView.
                TextView selectedView = (TextView) ((FrameLayout) mTabStrip.getChildAt(position)).getChildAt(0);
                // All tabs are reset to the normal color before the selected one is highlighted,
                // so exactly one tab shows the selected color.
                tabColorReset();

                selectedView.setSelected(true);
                selectedView.setTextColor(WithSeaApp.getContext().getResources().getColor(R.color.C_assist_lev1));
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        private void tabColorReset() throws WSException {
            try {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    ((TextView) ((FrameLayout) mTabStrip.getChildAt(i)).getChildAt(0)).setTextColor(WithSeaApp.getContext().getResources().getColor(R.color.T_C_lev2));

                }
            } catch (Exception e) {
                throw new WSException(e);
            }

        }

    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    // Matches the clicked tab by identity to find its page index.
                    if (v == mTabStrip.getChildAt(i)) {
                        mViewPager.setCurrentItem(i);

                        return;
                    }
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }


    }


}
