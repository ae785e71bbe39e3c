/*
 * Horizontally scrolling tab header bound to a ViewPager. setViewPager builds one tab view per
 * adapter page inside a ShareTabStrip, which draws the indicator and count badges over them.
 * InternalViewPagerListener takes the pager's single listener slot: it pushes scroll progress into
 * the strip, scrolls this view to the tab and recolors titles on selection. It then forwards the
 * events to the listener stored by setOnPageChangeListener. Tab clicks go the other way, turning
 * the tapped view's index into setCurrentItem. Public setters mostly delegate to the strip and
 * wrap any failure in WSException.
 */
package com.mellevan.withsea.share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class ShareTabLayout extends HorizontalScrollView {

    /**
     * Text color of the selected title. createDefaultTabView gives it to tab 0 at creation, and
     * onPageSelected moves it to the newly selected tab.
     */
    private final int selectedColor = Color.parseColor("#0173ff");
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Only child of this scroll view, created in the constructor. All tab views live in it, so its
     * child indices match page indices.
     */
    private final ShareTabStrip mTabStrip;

    private ViewPager mViewPager;
    /**
     * Optional caller listener. setViewPager replaces the pager's own listener, so
     * InternalViewPagerListener forwards events here instead.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * The strip is added as the only child at MATCH_PARENT width, and setFillViewport(true)
     * stretches it to the visible width when the tabs are narrower. Any setup failure surfaces as
     * WSException.
     */
    public ShareTabLayout(final Context context, final AttributeSet attrs, final int defStyle)
            throws WSException {
        super(context, attrs, defStyle);
        try {
            setHorizontalScrollBarEnabled(false);
            setFillViewport(true);

            mTabStrip = new ShareTabStrip(context);

            mTabStrip
                    .setBackgroundColor(getResources().getColor(R.color.color_menu_default));
            addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public ShareTabLayout(final Context context) throws WSException {
        this(context, null);
    }

    public ShareTabLayout(final Context context, final AttributeSet attrs) throws WSException {
        this(context, attrs, 0);
    }

    public void setCustomTabColorizer(final TabColorizer tabColorizer) throws WSException {
        try {
            mTabStrip.setCustomTabColorizer(tabColorizer);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setSelectedIndicatorColors(final int... colors) throws WSException {
        try {
            mTabStrip.setSelectedIndicatorColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setDividerColors(final int... colors) throws WSException {
        try {
            mTabStrip.setDividerColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Clears the old tabs first so that rebinding does not stack a second set. Passing null leaves
     * an empty strip and no pager. The pager must already have its adapter, because
     * populateTabStrip reads the page count at once.
     */
    public void setViewPager(final ViewPager viewPager) throws WSException {
        try {
            mTabStrip.removeAllViews();

            mViewPager = viewPager;
            if (viewPager != null) {
                // The pager holds a single listener here, so this replaces whatever it had.
                // Callers must register through this class's setOnPageChangeListener instead.
                viewPager.setOnPageChangeListener(new InternalViewPagerListener());
                populateTabStrip();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Inflates one tab and sizes it to half the screen width times a weight chosen by order.
     * Orders 0 and 1 get weight 1 and a label; any other order keeps weight 0, so it gets zero
     * width and no text. Example: a 1080 px display gives (1080 / 2) * 1 = 540 px per tab. Tab 0
     * starts in selectedColor because page 0 is taken as current at creation.
     */
    protected ViewGroup createDefaultTabView(final Context context, final int order)
            throws WSException {

        try {
            final ViewGroup tabContainer = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.tab_string_layout, mTabStrip, false);

            final TextView textView = (TextView) tabContainer.findViewById(R.id.tab_title);

            textView.setTextColor(Color.parseColor("#000000"));

            float weight = 0;

            switch (order) {
                case 0:
                    weight = 1;
                    textView.setTextColor(selectedColor);
                    textView.setText(R.string.label_share_to_friend);
                    break;
                case 1:
                    weight = 1;
                    textView.setText(R.string.label_share_to_chatroom);
                    break;
            }

            // Screen width comes from the activity's window, so the view's context must be an
            // AppCompatActivity. Otherwise the cast fails and surfaces as a WSException.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);

            tabContainer.setMinimumHeight(WSUtil.dipToPx(18));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) ((displaymetrics.widthPixels / 2) * weight),
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            tabContainer.setLayoutParams(params);
            // These padding values are raw pixels; only the minimum height above is converted from
            // dips.
            tabContainer.setPadding(0, 18, 0, 18);

            return tabContainer;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Adds one tab per adapter page. All tabs share one click listener, which resolves the index
     * by reference. A pager without an adapter throws here.
     */
    private void populateTabStrip() throws WSException {
        try {
            final PagerAdapter adapter = mViewPager.getAdapter();
            final OnClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < adapter.getCount(); i++) {
                final ViewGroup tabView = createDefaultTabView(getContext(), i);
                tabView.setOnClickListener(tabClickListener);
                mTabStrip.addView(tabView);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A lifecycle override cannot declare the checked WSException, so failures go to
     * saveExceptionInfo instead of being thrown.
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
     * Scrolls so that the tab's left edge plus positionOffset sits at the scroll origin. An empty
     * strip or an index outside 0..count-1 does nothing. Example: tab 1 with left 540 and offset
     * 270 gives scrollTo(810, 0), which HorizontalScrollView clamps to its scroll range.
     */
    private void scrollToTab(final int tabIndex, final int positionOffset) throws WSException {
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
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Passes the badge counts that the strip's onDraw paints. The array needs one entry per tab.
     */
    public void setNumbers(int[] tabNumbers) throws WSException {
        try {
            mTabStrip.setNumbers(tabNumbers);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Updates the tab_cnt text inside tab pos: a count of 0 hides it, any other value shows the
     * number. An out-of-range pos yields a null child, and the resulting error surfaces as
     * WSException.
     */
    public void setTabCnt(int pos, int cnt) throws WSException {
        try {
            if (mTabStrip != null) {
                TextView cntTxt = mTabStrip.getChildAt(pos).findViewById(R.id.tab_cnt);
                if (cnt == 0) cntTxt.setVisibility(View.GONE);
                else {
                    cntTxt.setVisibility(View.VISIBLE);
                    cntTxt.setText(String.valueOf(cnt));
                }
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Drives the strip from pager callbacks. mScrollState keeps the latest scroll state, so
     * onPageSelected can tell a settled change from one still animating.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
            try {
                final int tabStripChildCount = mTabStrip.getChildCount();
                if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                    return;
                }

                // Scroll progress moves the indicator and the scroll position together.
                mTabStrip.onViewPagerPageChanged(position, positionOffset);

                final View selectedTitle = mTabStrip.getChildAt(position);
                // Example: position 0, offset 0.5 and tab width 540 give extraOffset 270, so the
                // call is scrollToTab(0, 270).
                final int extraOffset =
                        (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }

        @Override
        public void onPageScrollStateChanged(final int state) {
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
        public void onPageSelected(final int position) {
            try {
                // While dragging or settling, onPageScrolled already moves the indicator and
                // scroll, so only an idle selection jumps straight to the new tab.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }

                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageSelected(position);
                }

                // Assumes each tab root is a RelativeLayout whose first child is the title
                // TextView. Any other structure makes the cast throw, and the error is handed to
                // saveExceptionInfo.
                RelativeLayout relativeLayout = (RelativeLayout) mTabStrip.getChildAt(position);
                TextView selectedView = (TextView) relativeLayout.getChildAt(0);

                // Every title is reset to black first, so only the selected one ends up in
                // selectedColor.
                tabColorReset();

                selectedView.setTextColor(selectedColor);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }

        private void tabColorReset() throws WSException {
            try {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) mTabStrip.getChildAt(i);
                    TextView selectedView = (TextView) relativeLayout.getChildAt(0);
                    selectedView.setTextColor(Color.parseColor("#000000"));
                }
            } catch (Exception e) {
                throw new WSException(e);
            }
        }
    }

    /**
     * Finds the clicked view's index by reference and selects that page. setCurrentItem then calls
     * back into InternalViewPagerListener, which updates the indicator and title colors.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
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

}
