/*
 * Holds the tab views as a horizontal LinearLayout and draws over them: a colored indicator bar
 * under the selected tab, a bottom border across the strip, and a numbered circle badge on any tab
 * with a nonzero count. SlidingTabLayout drives it by passing the pager position and swipe
 * fraction to onViewPagerPageChanged, badge counts to setNumbers and the tab count to setTabCount,
 * and each change that affects drawing calls invalidate(). Colors come from a custom TabColorizer
 * when one is set, otherwise from the built-in SimpleTabColorizer, which cycles through its color
 * arrays by position.
 */
package com.mellevan.withsea.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * 탭 인디케이터를 위한 뷰(View)
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Given in dp and multiplied by display density in the constructor; at density 3.0 this gives
     * a 6 px border.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    /**
     * An alpha of 0 in Color.argb makes the bottom border paint fully transparent even though the
     * rectangle is still drawn.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.rgb(41, 98, 255);

    /**
     * A fraction of the strip height, clamped to 0..1 in onDraw; 0.5 yields a band half the view's
     * height, whose top is used as the badge reference line.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    private final int mDefaultBottomBorderColor;

    private final Paint mCirclePaint;

    private final Paint mCircleNumberPaint;

    /**
     * Badge counts indexed by child position, where zero means no badge; setTabCount and
     * setNumbers replace the whole array.
     */
    private int tabNumbers[] = {0, 0, 0, 0};

    private final float mDividerHeight;

    /**
     * mSelectedPosition is the page the pager reports, and mSelectionOffset is how far (0 to 1)
     * the swipe has moved toward the next page.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    /**
     * Takes precedence over mDefaultTabColorizer while non-null; the two simple color setters
     * reset it to null.
     */
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer;

    SlidingTabStrip(Context context) throws WSException {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) throws WSException {
        super(context, attrs);
        try {
            // A ViewGroup skips onDraw by default, so this is needed for the indicator, border and
            // badges to be painted.
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // Reads the theme's foreground color so that the divider and border colors share its
            // RGB and differ only in alpha.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;

            mDefaultTabColorizer = new SimpleTabColorizer();
            mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
            mDefaultTabColorizer.setDividerColors(Color.argb(DEFAULT_DIVIDER_COLOR_ALPHA, Color.red(themeForegroundColor),
                    Color.green(themeForegroundColor), Color.blue(themeForegroundColor)));

            mDefaultBottomBorderColor = Color.argb(DEFAULT_BOTTOM_BORDER_COLOR_ALPHA, Color.red(themeForegroundColor),
                    Color.green(themeForegroundColor), Color.blue(themeForegroundColor));

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;

            Paint circle_paint = new Paint();
            mCirclePaint = new Paint();
            mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));

            mCircleNumberPaint = new Paint();
            mCircleNumberPaint.setAntiAlias(true);
            mCircleNumberPaint.setColor(context.getResources().getColor(R.color.T_C_white));
            mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Linear mix per channel where ratio weights color1; with ratio 0.25, red 200 in color1 and
     * red 0 in color2 gives 50. Alpha is dropped because Color.rgb returns an opaque color.
     */
    private static int blendColors(int color1, int color2, float ratio) throws WSException {
        final float inverseRation = 1f - ratio;
        try {
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) throws WSException {
        try {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Clearing the custom colorizer first makes the default colorizer, and thus these colors, take
     * effect.
     */
    void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void setDividerColors(int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setDividerColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Called for every scroll step during a swipe, so the indicator follows the finger on each
     * redraw.
     */
    void onViewPagerPageChanged(int position, float positionOffset) throws WSException {
        try {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            final int height = getHeight();
            final int childCount = getChildCount();
            // Clamps the fraction before scaling; with height 100 and fraction 0.5 this is 50 px.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                    ? mCustomTabColorizer : mDefaultTabColorizer;

            // 사용자 지정 선택 표시기는 실제 양의 선택과 보내는 오프셋이 지정된 경우 TabColourizer로 표시 할 수 있습니다.
            if (childCount > 0) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // Interpolation applies only mid-swipe when a next tab exists; at offset 0.5 with
                // left 0 and next left 200, the bar starts at 100.
                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // Passing nextColor first weights it by the offset, so the color moves
                        // toward the next tab's color as the swipe advances.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft() +
                            (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() +
                            (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);

                // The bar occupies the bottom mSelectedIndicatorThickness pixels between the
                // computed left and right edges.
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right,
                        height, mSelectedIndicatorPaint);
            }

            // 하단 테두리를 그립니다.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // With height 100 and a 50 px band, this is 25, the top reference shared by every
            // badge.
            int separatorTop = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {}

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = child.getRight();
                // Finds the child's horizontal center (right minus half its width) and moves 25 dp
                // right; for a child spanning 0 to 200 the badge center is 100 px plus 25 dp.
                left = left - (left - child.getLeft()) / 2 + WSUtil.dipToPx(25);
                int top = separatorTop;

                if (tabNumbers[i] != 0) {
                    // 원그리는 센터값
                    canvas.drawCircle(left, top + WSUtil.dipToPx(7), WSUtil.dipToPx(10), mCirclePaint);
                    int tempLeft = 0;
                    // Two-digit numbers start 6 dp left of the center rather than 3 dp, so the
                    // wider text stays near the circle's middle.
                    if (tabNumbers[i] > 9) {
                        tempLeft = left - WSUtil.dipToPx(6);
                    } else {
                        tempLeft = left - WSUtil.dipToPx(3);
                    }
                    // 숫자는 센터값
                    if (tabNumbers[i] < 100) {
                        canvas.drawText("" + tabNumbers[i], tempLeft, top + WSUtil.dipToPx(10) + WSUtil.dipToPx(1) / 2, mCircleNumberPaint);
                    } else {
                        canvas.drawText("99", tempLeft, top + WSUtil.dipToPx(10) + WSUtil.dipToPx(1) / 2, mCircleNumberPaint);
                    }
                }
            }
        } catch (Exception e) {
            // Errors while drawing are recorded instead of thrown out of the framework's draw
            // pass.
            WSUtil.saveExceptionInfo(new WSException(e));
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
        try {
            // onDraw reads this array by child index, so it needs an entry for each tab.
            this.tabNumbers = tabNumbers;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Picks colors by position modulo array length, so with two colors position 3 uses index 1;
     * the constructor fills both arrays before any lookup.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            mDividerColors = colors;
        }
    }

    /**
     * 탭 개수.
     *
     * @param cnt 탭 개수
     */
    public void setTabCount(int cnt) throws WSException {
        try {
            // Replaces the counts with a zeroed array of the given length, removing all badges; no
            // redraw is requested here.
            this.tabNumbers = new int[cnt];
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
