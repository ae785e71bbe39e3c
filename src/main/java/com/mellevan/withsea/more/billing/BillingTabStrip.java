/*
 * Draws the billing tab row's decorations over its child tab views: a full-width track with a
 * colored selection bar that slides and blends between tabs as the pager scrolls, a bottom border,
 * and a circular count badge beside each tab whose number is non-zero. onViewPagerPageChanged
 * stores the page position and offset, and the setters store colors or counts. Each of them calls
 * invalidate so that onDraw repaints from this shared state. Indicator colors come from a custom
 * TabColorizer when one is set, and otherwise from the built-in SimpleTabColorizer. Calling either
 * color setter drops the custom colorizer.
 */
package com.mellevan.withsea.more.billing;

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

class BillingTabStrip extends LinearLayout {
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    /**
     * Evaluates to 0, so the bottom border paint is fully transparent by default even though it is
     * drawn on every frame.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 255 * 0 / 100;

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.rgb(252, 187, 62);	//#FCBB3E

    /**
     * Alpha, out of 255, applied to the theme foreground color to make the default divider color.
     */
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 32;
    /**
     * Fraction of the strip height. onDraw clamps it to 0..1 and uses it only to place the badges
     * vertically.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;
    private final Paint mIndicatorPaint;
    private final float mDividerHeight;
    private final Paint mCirclePaint;
    private final Paint mCircleNumberPaint;
    private final int mDefaultBottomBorderColor;
    private final SimpleTabColorizer mDefaultTabColorizer;

    /**
     * Index of the child tab the pager is on, with mSelectionOffset as the 0..1 fraction scrolled
     * toward the next tab; only onViewPagerPageChanged sets these.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;
    /**
     * When non-null, onDraw uses this in place of mDefaultTabColorizer.
     */
    private BillingTabLayout.TabColorizer mCustomTabColorizer;


    BillingTabStrip(Context context) throws WSException {
        this(context, null);
    }
    /**
     * One badge count per child tab, indexed by child position. The default holds two zeros, so no
     * badges show until setNumbers is called.
     */
    private int[] tabNumbers =  new int[]{0,0};

    BillingTabStrip(Context context, AttributeSet attrs) throws WSException {
        super(context, attrs);
        try{
            // LinearLayout skips onDraw by default, and without this the indicator and badges
            // would never paint.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            // With resolveRefs set to true, data holds the resolved color of the theme's
            // colorForeground.
            final int themeForegroundColor = outValue.data;

            mDefaultBottomBorderColor = setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

            mDefaultTabColorizer = new SimpleTabColorizer();
            mDefaultTabColorizer.setIndicatorColors(this.getResources().getColor(R.color.C_assist_lev1));
            mDefaultTabColorizer.setDividerColors(setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

            // Pixel thickness is scaled by screen density and truncated; for example, 2 dips at
            // density 2.75 is 5.5, stored as 5 px.
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

            // Same scaling: 3 dips at density 2.75 is 8.25, truncated to 8 px. The track uses this
            // height as well.
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();
            mIndicatorPaint = new Paint();
            // Paint for the track drawn under the selection bar, from the left edge to the last
            // tab.
            mIndicatorPaint.setColor(context.getResources().getColor(R.color.T_C_lev4));
            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            Paint mDividerPaint = new Paint();
            mCirclePaint = new Paint();
            mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));
            mCircleNumberPaint = new Paint();
            mCircleNumberPaint.setAntiAlias(true);
            mCircleNumberPaint.setColor(context.getResources().getColor(R.color.color_withtalk_newmessage_text));
            mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * The custom colorizer stays in effect until setSelectedIndicatorColors or setDividerColors
     * clears it.
     */
    void setCustomTabColorizer(BillingTabLayout.TabColorizer customTabColorizer) throws WSException {
        try{
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Colors cycle by tab index, so one color paints every tab's bar the same; an empty array
     * makes the modulo in getIndicatorColor divide by zero.
     */
    void setSelectedIndicatorColors(int... colors) throws WSException {
        try{
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    void setDividerColors(int... colors) throws WSException {
        try{
            mCustomTabColorizer = null;
            mDefaultTabColorizer.setDividerColors(colors);
            invalidate();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * position is the left-hand page and positionOffset is how far it has moved toward the next
     * page.
     */
    void onViewPagerPageChanged(int position, float positionOffset) throws WSException {
        try{
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            final int height = getHeight();
            final int childCount = getChildCount();
            // The 0.5 fraction is clamped and scaled by height, so a 100 px strip gives 50 px;
            // only separatorTop uses it.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final BillingTabLayout.TabColorizer tabColorizer =
                    mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

            // Thick colored underline below the current selection
            if (childCount > 0) {
                // mSelectedPosition must be a valid child index, because getChildAt returns null
                // outside the range and the failure is then caught and logged at the end.
                View selectedTitle = getChildAt(mSelectedPosition);
                View lastTitle = getChildAt(childCount-1);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // The bar is interpolated only while scrolled past the page and not on the last
                // tab, since the last tab has no next child.
                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // blendColors weights its first argument by the ratio, so at offset 0.25
                        // the bar is 25 percent next color and 75 percent current color.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Both edges are interpolated linearly: at offset 0.25, with the selected tab
                    // at 0..100 and the next at 100..200, the bar spans 25..125.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() +
                            (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() +
                            (1.0f - mSelectionOffset) * right);
                }
                mSelectedIndicatorPaint.setColor(color);
                // The track is drawn first, so the selection bar painted next sits on top of it.
                canvas.drawRect(0, height - mSelectedIndicatorThickness, lastTitle.getRight(), height,
                        mIndicatorPaint);
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right,
                        height, mSelectedIndicatorPaint);

            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Vertical offset for the count badges
            int separatorTop = (height - dividerHeightPx) / 2;

            for (int i = 0; i < childCount - 1; i++) {

            }

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // The badge center is the tab's horizontal center plus dipToPx(25); a tab spanning
                // 0..200 puts it at 100 + dipToPx(25).
                int circlePosition = child.getRight() - ((child.getRight() - child.getLeft()) / 2) + WSUtil.dipToPx(25);

                // tabNumbers needs at least as many entries as there are children. A shorter array
                // throws here, and the catch below ends drawing for that frame.
                if(tabNumbers[i]!= 0){
                    canvas.drawCircle(circlePosition, separatorTop + WSUtil.dipToPx(7), WSUtil.dipToPx(10), mCirclePaint);
                    // Counts of 100 and above show as 99. Two-digit values start dipToPx(6) left
                    // of the circle center and single digits start dipToPx(3) left, offsetting
                    // wider text by more.
                    canvas.drawText(
                            "" + (tabNumbers[i] < 100 ? tabNumbers[i] : 99),
                            (tabNumbers[i] > 9 ? (circlePosition - WSUtil.dipToPx(6)) : (circlePosition - WSUtil.dipToPx(3))),
                            separatorTop + WSUtil.dipToPx(10) + WSUtil.dipToPx(1) / 2,
                            mCircleNumberPaint);
                }
            }
        }catch(Exception e){
            // Errors are logged through WSUtil.saveExceptionInfo instead of leaving the draw pass.
            // Nothing after the failing step is drawn.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    public void setNumbers(int[] tabNumbers) throws WSException {
        try{
            // Keeps the caller's array itself, so later changes to it show on the next redraw.
            this.tabNumbers = tabNumbers;
            invalidate();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int setColorAlpha(int color, byte alpha) {
        // The byte alpha widens to an int; the values used here, 0 and 32, fit in 0..127, so sign
        // extension does not change them.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given {@code ratio}.
     */
    private static int blendColors(int color1, int color2, float ratio) throws WSException {
        // A ratio of 0 returns color2 and 1 returns color1. Channels are truncated, and Color.rgb
        // makes the result opaque, so input alpha is dropped.
        final float inverseRatio = 1f - ratio;
        try{
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Default TabColorizer, holding color arrays that repeat across tab positions.
     */
    private static class SimpleTabColorizer implements BillingTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors cycle through the array: with three colors, position 4 uses index 1.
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
