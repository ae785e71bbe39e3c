/*
 * Lays out the tab views in a row and draws over them: a thick indicator under the selected tab
 * that slides and blends toward the next tab as the pager scrolls, a full-width bottom border, and
 * a count badge beside each tab whose number is non-zero. CounselorTabLayout feeds it the pager
 * position and fraction through onViewPagerPageChanged, and badge counts through setNumbers. Each
 * setter stores its value and calls invalidate, so onDraw picks up the change. Indicator colour
 * comes from a custom TabColorizer when one is set, and otherwise from the built-in
 * SimpleTabColorizer.
 */
package com.mellevan.withsea.counselor;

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

class CounselorTabStrip extends LinearLayout {
    /**
     * Zero alpha makes the bottom border fully transparent while keeping the theme foreground's
     * RGB.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.rgb(0xFC, 0xBB, 0x3E);

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = (byte) 0x20;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;
    private final Paint mCirclePaint;
    private final Paint mCircleNumberPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    private final int mDefaultBottomBorderColor;

    private CounselorTabLayout.TabColorizer mCustomTabColorizer;
    /**
     * Badge count per tab index. The default holds three zeros, so no badge shows until setNumbers
     * is called.
     */
    private int[] tabNumbers = {0,0,0};

    // 비율 0.0 ~ 1.0
    private final float mDividerHeight;

    /**
     * Page the indicator starts from, plus the 0-to-1 fraction of the way toward the next page;
     * both are set by onViewPagerPageChanged.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    private final SimpleTabColorizer mDefaultTabColorizer;

    CounselorTabStrip(Context context) throws WSException {
        this(context, null);
    }

    CounselorTabStrip(Context context, AttributeSet attrs) throws WSException {
        super(context, attrs);

        try {
            // A LinearLayout skips onDraw by default; without this flag, the indicator, border and
            // badges would never be drawn.
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // Resolves the theme's foreground colour; its RGB is reused with fixed alphas for the
            // border and default divider colours.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;

            mDefaultBottomBorderColor = Color.argb(DEFAULT_BOTTOM_BORDER_COLOR_ALPHA, Color.red(themeForegroundColor),
                    Color.green(themeForegroundColor), Color.blue(themeForegroundColor));

            mDefaultTabColorizer = new SimpleTabColorizer();
            mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
            mDefaultTabColorizer.setDividerColors(Color.argb(DEFAULT_DIVIDER_COLOR_ALPHA, Color.red(themeForegroundColor),
                    Color.green(themeForegroundColor), Color.blue(themeForegroundColor)));

            // Truncated to whole pixels: at density 2.625 the 2dp border becomes 5 pixels, and the
            // 3dp indicator 7 pixels.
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
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A custom colorizer takes precedence in onDraw until either colour setter below clears it.
     */
    void setCustomTabColorizer(CounselorTabLayout.TabColorizer customTabColorizer) throws WSException {
        try {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Clears any custom colorizer, so the default colorizer, now holding these colours, is used
     * again.
     */
    void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    void setDividerColors(int... colors) throws WSException {
        try {
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setDividerColors(colors);
            invalidate();
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    void onViewPagerPageChanged(int position, float positionOffset) throws WSException{
        try {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            final int height = getHeight();
            final int childCount = getChildCount();
            // The divider fraction is clamped to 0..1 before scaling. At 0.5 and a 200-pixel
            // height it gives 100 pixels, which puts separatorTop, the badges' vertical reference,
            // at 50.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final CounselorTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

            // Thick colored underline below the current selection
            if (childCount > 0) {
                // mSelectedPosition must be a valid child index; otherwise getChildAt returns
                // null, and this draw stops and is logged.
                View selectedView = getChildAt(mSelectedPosition);
                int selectedLeft = selectedView.getLeft();
                int selectedRight = selectedView.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // Interpolates only while moving toward an existing next tab. At offset 0.25, with
                // tab 0 spanning 0 to 360 and tab 1 spanning 360 to 720, the indicator spans 90 to
                // 450.
                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // The next tab's colour gets weight mSelectionOffset, so the blend reaches
                        // that colour as the swipe completes.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextView = getChildAt(mSelectedPosition + 1);
                    selectedLeft = (int) (mSelectionOffset * nextView.getLeft() +
                            (1.0f - mSelectionOffset) * selectedLeft);
                    selectedRight = (int) (mSelectionOffset * nextView.getRight() +
                            (1.0f - mSelectionOffset) * selectedRight);
                }

                mSelectedIndicatorPaint.setColor(color);

                canvas.drawRect(selectedLeft, height - mSelectedIndicatorThickness, selectedRight,
                        height, mSelectedIndicatorPaint);
            }

            // Drawn across the whole width after the indicator, so it paints over the indicator's
            // bottom rows.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            int separatorTop = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {
            }

            // Badge circle with the count at the upper right of each tab
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // The badge centre sits 25dp right of the tab's horizontal centre: a tab spanning
                // 360 to 720 puts it at 540 plus 25dp.
                int circle_left = child.getRight() - ((child.getRight() - child.getLeft()) / 2) + WSUtil.dipToPx(25);
                int circle_top = separatorTop;

                if(tabNumbers[i] != 0) {
                    canvas.drawCircle(circle_left, WSUtil.dipToPx(7) + circle_top, WSUtil.dipToPx(10), mCirclePaint);

                    // Two-digit counts start 6dp left of centre instead of 3dp, so they sit about
                    // centred in the 10dp-radius circle.
                    int text_left = tabNumbers[i] > 9 ? circle_left - WSUtil.dipToPx(6) : circle_left - WSUtil.dipToPx(3);
                    int text_top = WSUtil.dipToPx(10) + circle_top;

                    // Counts of 100 or more show as 99, so at most two digits are drawn.
                    int number = tabNumbers[i] < 100 ? tabNumbers[i] : 99;

                    canvas.drawText("" + number, text_left, text_top + WSUtil.dipToPx(1)/2, mCircleNumberPaint);
                }
            }
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Stored without copying, so later writes to the caller's array appear on the next redraw.
     */
    public void setNumbers(int[] numbers) throws WSException {
        try
        {
            tabNumbers = numbers;
            this.invalidate();
        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

    /**
     * Mixes each channel by weight and drops alpha, returning an opaque colour. For example, ratio
     * 0.25 of (200,0,0) with 0.75 of (0,0,100) gives (50,0,75).
     */
    private static int blendColors(int color1, int color2, float ratio) throws WSException {
        final float inverseRation = 1f - ratio;
        try {
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);

        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Picks colours cyclically by position modulo the array length, so a single colour covers
     * every tab; each array must be non-empty before it is read.
     */
    private static class SimpleTabColorizer implements CounselorTabLayout.TabColorizer {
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

}
