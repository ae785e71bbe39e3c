package com.mellevan.withsea.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

/**
 * 뷰페이져를 포함하고지 하는 뷰그룹입니다.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view. Colors, badge numbers and the selection indicator are
     * all delegated to it.
     */
    private final SlidingTabStrip mTabStrip;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) throws WSException {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) throws WSException {
        this(context, attrs, 0);
    }

    /**
     * Any failure while building the strip is rethrown as WSException, so callers of every
     * constructor must handle it.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) throws WSException {
        super(context, attrs, defStyle);
        try {
            // Disable the Scroll Bar
            setHorizontalScrollBarEnabled(false);
            // Make sure that the Tab Strips fills this View
            setFillViewport(true);

            // Added once with MATCH_PARENT width. Together with setFillViewport(true), this
            // stretches the strip to at least the visible width.
            mTabStrip = new SlidingTabStrip(context);
            mTabStrip.setBackgroundColor(getResources().getColor(R.color.C_main_lev3));
            addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     *
     * @param tabColorizer 탭 컬러라이저
     * @throws WSException WSException
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) throws WSException {
        try {
            mTabStrip.setCustomTabColorizer(tabColorizer);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color as an argument means that this single color is always
     * used. Providing two colors means the colors of the indicator will gradually move from the
     * first color to the second.
     * <p>
     * It is possible to provide multiple colors. The colors will move through each provided color
     * in sequence.
     *
     * <p>
     * Note that this method is intended to be used for simple color scheme, which is normally a
     * single color. If you need the indicator to move through more than two colors then you should
     * use the {@link #setCustomTabColorizer(TabColorizer)} method.
     * </p>
     *
     * <p>
     * This method will <strong>not</strong> work if you've provided a custom
     * {@link TabColorizer} using {@link #setCustomTabColorizer(TabColorizer)}.
     * </p>
     *
     * @param colors 컬러들
     * @throws WSException WSException
     */
    public void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mTabStrip.setSelectedIndicatorColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color as an argument means that this single color is always used. Providing
     * two colors means the colors of the divider will gradually move from the first color to the
     * second.
     *
     * <p>
     * Note that this method is intended to be used for simple color scheme, which is normally a
     * single color. If you need the divider to move through more than two colors then you should
     * use the {@link #setCustomTabColorizer(TabColorizer)} method.
     * </p>
     *
     * <p>
     * This method will <strong>not</strong> work if you've provided a custom
     * {@link TabColorizer} using {@link #setCustomTabColorizer(TabColorizer)}.
     * </p>
     *
     * @param colors 컬러
     * @throws WSException WSException
     */
    public void setDividerColors(int... colors) throws WSException {
        try {
            mTabStrip.setDividerColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @param listener 리스너
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stored here and never registered on the pager. InternalViewPagerListener forwards
        // each event to it after updating the tabs.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Custom tab views are not supported; this does nothing.
     *
     * @param layoutResId Layout id
     * @param textViewId  text view id
     */
    public void setCustomTabView(int layoutResId, int textViewId) {}

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     *
     * @param viewPager 뷰페이져
     * @throws WSException WSException
     */
    public void setViewPager(ViewPager viewPager) throws WSException {
        // Existing tabs are removed first, so calling this again rebuilds the strip instead of
        // appending a second set. Passing null leaves the strip empty.
        try {
            mTabStrip.removeAllViews();

            mViewPager = viewPager;
            if (viewPager != null) {
                // This replaces whatever listener the pager had. Other listeners therefore have to
                // go through setOnPageChangeListener on this layout.
                viewPager.setOnPageChangeListener(new InternalViewPagerListener());
                populateTabStrip();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Create a default view to be used for tabs, showing the icon for the tab at {@code order}.
     *
     * @param context 컨텍스트
     * @param order   탭 순서
     * @return 탭 뷰
     * @throws WSException WSException
     */
    protected FrameLayout createDefaultTabView(Context context, int order) throws WSException {
        // Only orders 0 to 3 get an icon; any other order yields a frame with an empty image.
        // Order 0 starts selected. The context must be an AppCompatActivity, or the cast fails and
        // surfaces as WSException.
        try {
            FrameLayout fl = new FrameLayout(context);
            ImageView iv = new ImageView(context);
            fl.addView(iv);
            fl.setBackgroundResource(R.drawable.click_shadow_defult);

            LayoutParams img_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            img_params.gravity = Gravity.CENTER;
            iv.setLayoutParams(img_params);

            switch (order) {
                case 0:
                    iv.setImageResource(R.drawable.tab_friend);
                    iv.setSelected(true);
                    break;
                case 1:
                    iv.setImageResource(R.drawable.tab_talk);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.tab_announce);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.tab_more);
                    break;
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((AppCompatActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Each tab is a quarter of the screen width. For example, 1080 px wide gives 270 px
            // per tab, so four tabs exactly span the screen.
            fl.setMinimumWidth((displaymetrics.widthPixels / 4));
            fl.setMinimumHeight((int) context.getResources().getDimension(R.dimen.tab_height));

            LayoutParams params = new LayoutParams((displaymetrics.widthPixels / 4), LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            fl.setLayoutParams(params);
            // Keeps 2dp clear at the bottom, the same thickness as the strip's bottom border.
            fl.setPadding(0, 0, 0, WSUtil.dipToPx(2));

            return fl;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds one tab per adapter page, all sharing one click listener. The pager must already have
     * an adapter.
     */
    private void populateTabStrip() throws WSException {
        try {
            final PagerAdapter adapter = mViewPager.getAdapter();
            final TabClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < adapter.getCount(); i++) {
                View tabView;

                // Set the Default Tab View
                tabView = createDefaultTabView(getContext(), i);

                // Setup the Click Listener
                tabView.setOnClickListener(tabClickListener);

                mTabStrip.addView(tabView);
                // Each call allocates a fresh zeroed badge array, so badge numbers set earlier are
                // lost. With zero pages it is never called, and the old array keeps its length.
                mTabStrip.setTabCount(adapter.getCount());
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Aligns the scroll position with the pager's current page once the view is in a window.
     * Errors are only logged because this lifecycle callback cannot throw.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (mViewPager != null) {
                scrollToTab(mViewPager.getCurrentItem(), 0);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Out-of-range indexes, or an empty strip, are ignored silently.
     */
    private void scrollToTab(int tabIndex, int positionOffset) throws WSException {
        try {
            final int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
                return;
            }

            View selectedChild = mTabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                // Scroll target is the tab's left edge plus the drag offset. Example: tab 1 at
                // left 270 with offset 135 gives scrollX 405.
                int targetScrollX = selectedChild.getLeft() + positionOffset;

                scrollTo(targetScrollX, 0);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     *
     * @param tabNumbers: int[4]
     * - 0 : 친구 초대알림
     * - 1 : 톡
     * - 2 : WithPop
     * - 3 : 더보기
     */
    public void setNumbers(int[] tabNumbers) throws WSException {
        // Index i is the badge count drawn on tab i. The array must hold at least one entry per
        // tab, or drawing stops at the first missing index.
        try {
            mTabStrip.setNumbers(tabNumbers);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Supplies the count shown in the activity when the first tab is selected.
     */
    private int getFriendCount() throws WSException {
        try {
            return FriendModel.getFriendCount("1");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns the tab strip view containing all the tabs.
     *
     * @return 탭 스트립 뷰
     */
    public SlidingTabStrip getTabStrip() {
        return mTabStrip;
    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         * @param position 현재 포지션
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         * @param position 현재 포지션
         */
        int getDividerColor(int position);

    }

    /**
     * Finds the clicked tab by identity and switches the pager to it. A view that is not in the
     * strip does nothing.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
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

    /**
     * Keeps the indicator, scroll position, icon selection and activity title in step with the
     * pager, then forwards events to the external listener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                int tabStripChildCount = mTabStrip.getChildCount();
                // Same bounds rule as scrollToTab, which guards getChildAt in the strip's drawing.
                if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                    return;
                }

                mTabStrip.onViewPagerPageChanged(position, positionOffset);

                View selectedTitle = mTabStrip.getChildAt(position);
                // Fraction of the current tab's width already dragged. Example: offset 0.5 on a
                // 270 px tab gives 135 px.
                int extraOffset = (selectedTitle != null)
                        ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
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
                // Remembered so onPageSelected can tell whether a scroll is in progress.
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
                // While a scroll is running, onPageScrolled already moves the indicator. Only a
                // selection made while idle needs to jump there directly here.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageSelected(position);
                }

                // Relies on every tab being a FrameLayout whose first child is the ImageView, as
                // createDefaultTabView builds them.
                ImageView selectedView = (ImageView) ((FrameLayout) mTabStrip.getChildAt(position)).getChildAt(0);
                String ActionBarTitle = "";

                // Clears every icon before selecting one, so exactly one tab shows as selected.
                tabColorReset();
                selectedView.setSelected(true);

                // Positions beyond 3 leave the title empty.
                switch (position) {
                    case 0:
                        ActionBarTitle = getResources().getString(R.string.title_activity_friend);
                        break;

                    case 1:
                        ActionBarTitle = getResources().getString(R.string.title_activity_withtalk);
                        break;

                    case 2:
                        ActionBarTitle = getResources().getString(R.string.title_activity_withpop);
                        break;

                    case 3:
                        ActionBarTitle = getResources().getString(R.string.title_activity_more);
                        break;
                }

                ((AppCompatActivity)getContext()).setTitle(ActionBarTitle);

                // The hosting activity must be a WSAppCompatActivity for this cast to succeed.
                if (position == 0) {
                    ((WSAppCompatActivity)getContext()).setCount(getFriendCount()+"");
                }

                // The selected position is recorded as a string, for example "2".
                WSUtil.setStatus(WSStatusTypeEnum.tab, position+"");
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        private void tabColorReset() throws WSException {
            try {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    ImageView iv = (ImageView) ((FrameLayout) mTabStrip.getChildAt(i)).getChildAt(0);
                    iv.setSelected(false);
                }
            } catch (Exception e) {
                throw new WSException(e);
            }
        }
    }
}
