/*
 * Draws a tab row's decorations over its child views: a coloured bar under the selected tab, a
 * full-width bottom line and a round count badge on each tab. The bar's colour comes from a custom
 * colorizer when one is set, otherwise from a default built from a resource colour and the theme's
 * foreground colour. onViewPagerPageChanged sets the selected position and an offset toward the
 * next tab, and onDraw interpolates the bar's edges and colour between the two. The bar is drawn
 * only while the selected flag is true, and badge counts come from setNumbers and setTabCount.
 * Setters call invalidate to redraw, and drawing errors are logged rather than thrown.
 */
package com.mellevan.withsea.more.services;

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

/** Tab strip that draws a selection indicator, a bottom border and number badges on its tabs.
 */
class ServicesTabStrip extends android.widget.LinearLayout {

    /**
     * An alpha of zero makes the default bottom line fully transparent, although it is still
     * drawn.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x00;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    /**
     * A fraction of the strip height, clamped to 0..1 in onDraw; here it only sets the badges'
     * vertical position.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    private final Paint mCirclePaint;
    private final Paint mCircleNumberPaint;

    private final Paint mDividerPaint;
    private final float mDividerHeight;

    private int mSelectedPosition;
    /**
     * 0 means the bar sits wholly under mSelectedPosition; values toward 1 move it toward the next
     * tab.
     */
    private float mSelectionOffset;

    private ServicesTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer;
    /**
     * Replaced by a zeroed array sized to the tab count when setTabCount runs.
     */
    private int[] tabNumbers = new int[] {0,0,0,0};

    private final int mDefaultBottomBorderColor;

    private boolean selected;

    ServicesTabStrip(Context context) throws WSException {
        this(context, null);
    }

    ServicesTabStrip(Context context, AttributeSet attrs) throws WSException {
        super(context, attrs);
        try {
            // LinearLayout skips onDraw by default when it has no background, so this keeps the
            // decorations drawn in every case.
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // With reference resolution on, data holds the resolved foreground colour; only its
            // RGB is used below, with new alphas.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;
            mDefaultTabColorizer = new SimpleTabColorizer();
            // A single colour, so every position returns the same indicator colour until new
            // colours are set.
            mDefaultTabColorizer.setIndicatorColors(getResources().getColor(R.color.C_main_lev3));
            mDefaultTabColorizer.setDividerColors(Color.argb(DEFAULT_DIVIDER_COLOR_ALPHA, Color.red(themeForegroundColor), Color.green(themeForegroundColor),
                    Color.blue(themeForegroundColor)));

            mDefaultBottomBorderColor = Color.argb(DEFAULT_BOTTOM_BORDER_COLOR_ALPHA, Color.red(themeForegroundColor), Color.green(themeForegroundColor),
                    Color.blue(themeForegroundColor));

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            mDividerPaint = new Paint();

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
     * Takes precedence in onDraw until setSelectedIndicatorColors or setDividerColors clears it.
     */
    void setCustomTabColorizer(ServicesTabLayout.TabColorizer customTabColorizer) throws WSException {
        try {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            // Make sure that the custom colorizer is removed
            mCustomTabColorizer = null;
            // An empty array makes the modulo lookup divide by zero at draw time; that exception
            // is caught and logged in onDraw.
            mDefaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void setDividerColors(int... colors) throws WSException {
        try {
            // Make sure that the custom colorizer is removed
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setDividerColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Called from tab clicks with offset 0; invalidate is what repaints the bar with the current
     * selected flag.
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
            // For example, height 120 px with the 0.5 fraction gives 60 px.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final ServicesTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

            // Thick colored underline below the current selection
            if (childCount > 0) {
                // mSelectedPosition must be below childCount; otherwise getChildAt returns null
                // and the rest of this frame is skipped after logging.
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // The blend weights the next tab's colour by the offset, e.g. offset 0.25
                        // gives 25% next and 75% current.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Linear interpolation: current left 0, next left 200, offset 0.25 gives left
                    // 50.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);

                /* 탭 밑에 줄 그려지는 부분 */
                if (selected) {
                    canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
                }
            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Vertical offset used for the number badges
            int separatorTop = (height - dividerHeightPx) / 2;

            for (int i = 0; i < childCount - 1; i++) {
            }

            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                // The tab's horizontal centre moved 25 dip right; left 0 and right 200 give 100 px
                // plus 25 dip.
                int cx = child.getRight()
                        - ((child.getRight() - child.getLeft()) / 2)
                        + WSUtil.dipToPx(25);
                int cy = separatorTop;

                // A zero count draws no badge for that tab.
                if (tabNumbers[i] != 0) {
                    // The circle is centred 7 dip below the anchor with a radius of 10 dip.
                    canvas.drawCircle(cx, cy + WSUtil.dipToPx(7), WSUtil.dipToPx(10), mCirclePaint);
                    // Moves the text start left so it sits roughly centred: 6 dip for two digits,
                    // 3 dip for one.
                    cx = (tabNumbers[i] > 9) ? cx - WSUtil.dipToPx(6) : cx - WSUtil.dipToPx(3);
                    // Counts of 100 or more are shown as 99, so the text never needs three digits.
                    int num = tabNumbers[i] < 100 ? tabNumbers[i] : 99;
                    canvas.drawText("" + num, cx, cy + WSUtil.dipToPx(10) + WSUtil.dipToPx(1) / 2, mCircleNumberPaint);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * The caller's array is kept, so later changes to it show on the next redraw.
     */
    public void setNumbers(int[] numbers) throws WSException {
        try {
            tabNumbers = numbers;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) throws WSException {
        // Alpha is dropped, because Color.rgb returns an opaque colour; e.g. reds 200 and 100 at
        // ratio 0.25 give 125.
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

    public void setTabCount(int cnt) throws WSException {
        try {
            // It does not invalidate, so the zeroed badges appear at the next redraw.
            tabNumbers = new int[cnt];
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Only stores the flag; View's own selected state and redraw are not touched, so the bar
     * changes at the next invalidate.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Both arrays start null, so each must be set before its lookup is used.
     */
    private static class SimpleTabColorizer implements ServicesTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colours cycle by position, e.g. position 5 with 2 colours uses index 1.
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
}
