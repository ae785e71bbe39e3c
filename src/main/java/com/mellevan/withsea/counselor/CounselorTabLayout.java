/*
 * Builds a horizontally scrolling row of image tabs bound to a ViewPager, one tab per adapter
 * page, and keeps the row, the strip's indicator and each tab's selected state in step with
 * paging. setViewPager clears the strip, installs an internal page listener on the pager and then
 * fills the strip. From then on, pager scroll and selection events flow through
 * InternalViewPagerListener into CounselorTabStrip and scrollTo, and are then forwarded to any
 * listener given to setOnPageChangeListener. Tapping a tab maps the tapped view back to its index
 * and moves the pager there. Each selection also records the sub-tab name and index through
 * WSUtil.setStatus, while colour and badge-count setters pass straight through to the strip.
 */
package com.mellevan.withsea.counselor;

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
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class CounselorTabLayout extends HorizontalScrollView {
    /**
     * Chooses indicator and divider colours per tab position; while drawing, the strip asks it for
     * the indicator colour of the current tab and, during a swipe, of the next one.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    /**
     * Optional outside listener, read at event time, so it can be set before or after
     * setViewPager; it receives events only after this view has handled them.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Sole child of this scroll view; it holds one FrameLayout per page, in page order, and draws
     * the indicator and badges over them.
     */
    private final CounselorTabStrip mTabStrip;

    private ViewPager mViewPager;

    public CounselorTabLayout(Context context) throws WSException {
        this(context, null);
    }

    public CounselorTabLayout(Context context, AttributeSet attrs) throws WSException {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and any failure while building the strip is rethrown as
     * WSException.
     */
    public CounselorTabLayout(Context context, AttributeSet attrs, int defStyle) throws WSException {
        super(context, attrs, defStyle);

        try {
            // 가로 스크로링바 제거
            this.setHorizontalScrollBarEnabled(false);

            // TabStrip이 가로 영역을 채우도록 Viewport 채우기 설정
            setFillViewport(true);

            // Added with MATCH_PARENT width so that, together with setFillViewport, the strip is
            // stretched to at least the visible width.
            mTabStrip = new CounselorTabStrip(context);
            mTabStrip.setBackgroundColor(getResources().getColor(R.color.C_assist_lev2));
            addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) throws WSException {
        try {
            mTabStrip.setCustomTabColorizer(tabColorizer);
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Setting colours this way drops any custom colorizer in the strip; colours repeat by position
     * modulo the array length, so a single colour applies to every tab.
     */
    public void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mTabStrip.setSelectedIndicatorColors(colors);
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    public void setDividerColors(int... colors) throws WSException {
        try {
            mTabStrip.setDividerColors(colors);
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Passing null only empties the strip and leaves no pager. Otherwise the pager must already
     * have its adapter, because populateTabStrip reads the adapter's count once to build the tabs.
     */
    public void setViewPager(ViewPager viewPager) throws WSException {
        try {
            mTabStrip.removeAllViews();

            mViewPager = viewPager;
            if (viewPager != null) {
                // Replaces the pager's existing listener, so outside code must register through
                // setOnPageChangeListener to keep receiving events.
                viewPager.setOnPageChangeListener(new InternalViewPagerListener());
                populateTabStrip();
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds the tab for page order: a FrameLayout holding one full-size, centred ImageView.
     * Orders 0 to 2 get their own image, and order 0 starts selected; any other order gets an
     * ImageView with no image.
     */
    protected FrameLayout createDefaultTabView(Context context, int order) throws WSException {
        try {
            FrameLayout fl = new FrameLayout(context);

            ImageView iv = new ImageView(context);
            fl.addView(iv);
            fl.setBackgroundResource(R.drawable.click_shadow_coundselor);

            FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            img_params.gravity = Gravity.CENTER;
            iv.setLayoutParams(img_params);

            switch (order) {
                case 0:
                    iv.setImageResource(R.drawable.tab_counsel_new);
                    iv.setSelected(true);
                    break;
                case 1:
                    iv.setImageResource(R.drawable.tab_counsel_process);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.tab_counsel_complete);
                    break;
            }

            // getContext() must be an AppCompatActivity here, or the cast fails and a WSException
            // is thrown. On a 1080-pixel-wide display each tab is 360 pixels wide, so three tabs
            // exactly span the screen.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            fl.setMinimumWidth(displaymetrics.widthPixels / 3);
            fl.setMinimumHeight((int) context.getResources().getDimension(R.dimen.tab_height));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displaymetrics.widthPixels / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            fl.setLayoutParams(params);

            // The 2dp bottom padding matches the strip's 2dp bottom border thickness.
            fl.setPadding(0, 0, 0, WSUtil.dipToPx(2));
            return fl;
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Tabs are added in page order, so a tab's child index in the strip equals its page index;
     * TabClickListener and onPageSelected both rely on that. All tabs share one click listener.
     */
    private void populateTabStrip() throws WSException {
        try {
            final PagerAdapter adapter = mViewPager.getAdapter();
            final View.OnClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < adapter.getCount(); i++) {
                // 탭 입구하나하나 넣음
                View tabView = createDefaultTabView(getContext(), i);
                tabView.setOnClickListener(tabClickListener);
                mTabStrip.addView(tabView);
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Failures are logged through WSUtil.saveExceptionInfo instead of thrown, because this
     * framework override cannot declare checked exceptions.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            if(mViewPager != null) {
                scrollToTab(mViewPager.getCurrentItem(), 0);

            }
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Scrolls so that the tab's left edge plus positionOffset lands at the viewport's left edge,
     * ignoring out-of-range indexes. For example, tab 1 at left 360 with offset 180 targets x 540,
     * which HorizontalScrollView clamps to its scrollable range.
     */
    private void scrollToTab(int tabIndex, int positionOffset) throws WSException {
        try {
            final int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
                return;
            }

            final View selectedChild = mTabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                int targetScrollX = selectedChild.getLeft() + positionOffset;

                scrollTo(targetScrollX, 0);
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Bridges pager events to the strip and this scroll view, logging rather than throwing,
     * because listener callbacks cannot throw checked exceptions.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Latest scroll state from the pager. onPageSelected snaps the indicator only while this
         * is idle, since during a drag or settle onPageScrolled is already moving it.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                final int tabStripChildCount = mTabStrip.getChildCount();
                // A position outside the tabs is dropped entirely, including the forward to the
                // outside listener.
                if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                    return;
                }

                mTabStrip.onViewPagerPageChanged(position, positionOffset);

                View selectedTitle = mTabStrip.getChildAt(position);
                // The extra scroll grows with swipe progress: at positionOffset 0.5 over a
                // 360-pixel tab, the view scrolls 180 pixels past that tab's left edge.
                int extraOffset = (selectedTitle != null)
                        ? (int) (positionOffset * selectedTitle.getWidth())
                        : 0;
                scrollToTab(position, extraOffset);

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            } catch(Exception e) {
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
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public void onPageSelected(int position) {
            try {
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageSelected(position);
                }

                // Assumes each tab is a FrameLayout whose first child is an ImageView, as
                // createDefaultTabView builds; a position with no tab throws here, and the
                // exception is only logged.
                ImageView selectedView = (ImageView) ((FrameLayout) mTabStrip.getChildAt(position)).getChildAt(0);

                // Clears every tab before marking the new one, so exactly one image is left
                // selected.
                tabColorReset();

                selectedView.setSelected(true);

                // Stays empty for positions outside 0 to 2, and that empty name is still saved
                // below.
                String subTabName = "";
                String topPosition = WSUtil.getStatus(WSStatusTypeEnum.tab);

                switch (position) {
                    case 0:
                        subTabName = getContext().getString(R.string.title_call_list);
                        break;
                    case 1:
                        subTabName = getContext().getString(R.string.title_ing_counsel);
                        break;
                    case 2:
                        subTabName = getContext().getString(R.string.title_done_counsel);
                        break;
                }

                // The back title changes only when the stored tab status equals "3"; the context
                // must then be a WSAppCompatActivity.
                if(topPosition.equals("3"))
                    ((WSAppCompatActivity) getContext()).setBackTitle(subTabName);

                // Both statuses are saved on every selection, with the index stored as a decimal
                // string, e.g. "2".
                WSUtil.setStatus(WSStatusTypeEnum.counselSubTabName, subTabName);
                WSUtil.setStatus(WSStatusTypeEnum.counselSubTab, position + "");
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        private void tabColorReset() throws WSException {
            try {
                for(int i = 0 ; i < mTabStrip.getChildCount() ; i++) {
                    ImageView childView = (ImageView) ((FrameLayout)mTabStrip.getChildAt(i)).getChildAt(0);

                    childView.setSelected(false);
                }
            } catch(Exception e) {
                throw new WSException(e);
            }
        }
    }

    /**
     * Finds the clicked view by identity among the strip's children and moves the pager to that
     * index. When the page changes, the pager then reports it through InternalViewPagerListener. A
     * view that is not a tab does nothing.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0 ; i < mTabStrip.getChildCount() ; i++) {
                    if(v == mTabStrip.getChildAt(i)) {
                        mViewPager.setCurrentItem(i);
                        return;
                    }
                }
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * The array is handed to the strip uncopied and needs an entry for every tab, because onDraw
     * indexes it by tab position.
     */
    public void setNumbers(int[] numbers) throws WSException{
        try
        {
            mTabStrip.setNumbers(numbers);
        }
        catch (Exception e)
        {
            throw new WSException(e);
        }
    }
}
