/*
 * Holds the tab views and paints over them: a selection indicator under the current tab, a border
 * along the bottom edge and a numeric badge beside each tab with a nonzero count. ShareTabLayout
 * pushes the pager position and fraction in through onViewPagerPageChanged. Each onDraw uses that
 * pair to interpolate the indicator's edges and color between the current and next tab. Colors
 * come from a caller-set TabColorizer when one is present, otherwise from the built-in
 * SimpleTabColorizer; setting default colors drops the custom one. The setters invalidate so the
 * next draw picks up the change.
 */
package com.mellevan.withsea.share;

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

class ShareTabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    /**
     * Alpha 0 makes the default bottom border fully transparent, though it is still drawn every
     * frame.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x00;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.rgb(0xFC, 0xBB, 0x3E);

    /**
     * Alpha 0x20 is 32 out of 255, applied to the theme foreground to get the default divider
     * color.
     */
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    /**
     * One badge count per tab, read by index in onDraw. The three zeros draw no badges until
     * setNumbers is called.
     */
    private int[] tabNumbers = new int[]{0, 0, 0};


    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    private final int mDefaultBottomBorderColor;

    private final float mDividerHeight;

    /**
     * The tab the indicator starts from and the 0..1 fraction toward the next tab, as last set by
     * onViewPagerPageChanged.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    private ShareTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer;

    private final Paint mCirclePaint;
    private final Paint mCircleNumberPaint;

    ShareTabStrip(final Context context) throws WSException {
        this(context, null);
    }

    ShareTabStrip(final Context context, final AttributeSet attrs) throws WSException {
        super(context, attrs);

        try {
            // ViewGroups skip onDraw by default; this turns it on so the indicator, border and
            // badges get painted.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // With resolveRefs true, references are followed, so data holds the final foreground
            // color used for the border and divider defaults.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);

            final int themeForegroundColor = outValue.data;

            mDefaultBottomBorderColor =
                    setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

            mDefaultTabColorizer = new SimpleTabColorizer();
            mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
            mDefaultTabColorizer.setDividerColors(setColorAlpha(themeForegroundColor,
                    DEFAULT_DIVIDER_COLOR_ALPHA));

            // Dips are converted once using the display density; at density 3 the border is 6 px
            // and the indicator 9 px.
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            new Paint();

            mCirclePaint = new Paint();
            mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));

            mCircleNumberPaint = new Paint();
            mCircleNumberPaint.setAntiAlias(true);
            mCircleNumberPaint.setColor(context.getResources().getColor(R.color.color_withtalk_newmessage_text));
            mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A non-null colorizer takes priority over the default in onDraw; passing null falls back to
     * the default.
     */
    void setCustomTabColorizer(final ShareTabLayout.TabColorizer customTabColorizer) throws WSException {
        try {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Clearing the custom colorizer lets these colors take effect. Colors cycle by position, and
     * an empty array makes the modulo in SimpleTabColorizer divide by zero, so onDraw hands that
     * error to saveExceptionInfo.
     */
    void setSelectedIndicatorColors(final int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void setDividerColors(final int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setDividerColors(colors);
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    void onViewPagerPageChanged(final int position, final float positionOffset)
            throws WSException {
        try {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            final int height = getHeight();
            final int childCount = getChildCount();
            // The divider height is a fraction of the strip height, clamped to 0..1; with 0.5 and
            // a 120 px strip it is 60 px.
            final int dividerHeightPx =
                    (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final ShareTabLayout.TabColorizer tabColorizer = (mCustomTabColorizer != null) ? mCustomTabColorizer
                    : mDefaultTabColorizer;


            // Thick colored underline below the current selection
            if (childCount > 0) {
                // mSelectedPosition must be a valid child index, because a null child here throws
                // and ends the rest of the frame.
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // Mid-scroll toward a next tab, both edges move linearly. Example: offset 0.5 from
                // a tab at 0..540 toward one at 540..1080 draws the indicator at 270..810, and the
                // color blends the two tabs by the same fraction.
                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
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

                canvas.drawRect(left, height - mSelectedIndicatorThickness, right,
                        height, mSelectedIndicatorPaint);
            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Badges use the top of the centered divider band as their vertical anchor; in the 120
            // px example that is (120 - 60) / 2 = 30.
            int separatorTop = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {
            }
            // Count badge next to each tab title, capped at 99
            for (int i = 0; i < childCount; i++) {
                View child1 = getChildAt(i);
                // The badge center sits 25 dp right of the tab's horizontal center, so a tab
                // spanning 0..540 puts it at 270 px plus 25 dp.
                int left1 =
                        child1.getRight() - ((child1.getRight() - child1.getLeft()) / 2) +
                                WSUtil.dipToPx(25);
                int top1 = separatorTop;

                // Counts above 99 are shown as 99. Two-digit text starts 6 dp left of the circle
                // center and a single digit 4 dp left. Indexing requires tabNumbers to have at
                // least as many entries as there are tabs.
                if (tabNumbers[i] != 0) {
                    canvas.drawCircle(left1, top1 + WSUtil.dipToPx(7), WSUtil.dipToPx(10), mCirclePaint);
                    canvas.drawText("" + ((tabNumbers[i] > 99) ? 99 : tabNumbers[i]),
                            (tabNumbers[i] > 9) ? left1 - WSUtil.dipToPx(6) : left1 - WSUtil.dipToPx(4),
                            top1 + WSUtil.dipToPx(10), mCircleNumberPaint);
                }

            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Keeps the given array reference and redraws. Tabs beyond the array's length make onDraw
     * fail.
     */
    public void setNumbers(int[] tabNumbers) throws WSException {
        try {
            this.tabNumbers = tabNumbers;
            invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int setColorAlpha(int color, byte alpha) throws WSException {
        // Keeps red, green and blue and replaces alpha; for example, alpha 0x20 gives the same
        // color at 32/255 opacity.
        try {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) throws WSException {
        // Each channel is a weighted sum truncated to int, and the result is opaque because
        // Color.rgb sets alpha to 255. Example: ratio 0.25 with red 200 in color1 and 40 in color2
        // gives 50 + 30 = 80.
        final float inverseRatio = 1f - ratio;
        try {
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Cycles through its arrays by position modulo length, so with two indicator colors position 3
     * uses index 1. Both arrays start null, and the strip's constructor sets them before any draw.
     */
    private static class SimpleTabColorizer implements ShareTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(final int position) {
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(final int position) {
            return mDividerColors[position % mDividerColors.length];
        }


        void setIndicatorColors(final int... colors) {
            mIndicatorColors = colors;
        }

        void setDividerColors(final int... colors) {
            mDividerColors = colors;
        }
    }
}
