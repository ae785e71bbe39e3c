/*
 * Paints the tab row's decorations around its child tab views: a selection underline that slides
 * and blends colors between tabs as the pager scrolls, a thin bottom border, and a number badge on
 * each tab whose count is non-zero. The owning tab layout pushes scroll progress through
 * onViewPagerPageChanged and badge counts through setNumbers. Each setter only stores state and
 * calls invalidate, so onDraw repaints everything from the stored fields. Colors come from a
 * custom colorizer when one is set, otherwise from the built-in SimpleTabColorizer.
 */
package com.mellevan.withsea.friend;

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

class FriendAddTabStrip extends LinearLayout
{
  private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
  private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.rgb(80, 187, 176);
  /**
   * An alpha of zero makes the default bottom border fully transparent, so the border drawn in
   * onDraw is invisible with this paint color.
   */
  private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x00;
  /**
   * Fraction of the strip height used for the divider band; onDraw clamps it to the range 0 to 1.
   */
  private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
  private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
  private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 4;

  private final int mBottomBorderThickness;
  private final Paint mBottomBorderPaint;
  private final int mDefaultBottomBorderColor;

  private final int mSelectedIndicatorThickness;
  private final Paint mSelectedIndicatorPaint;

  private final float mDividerHeight;
  private final Paint mCirclePaint;
  private final Paint mCircleNumberPaint;

  private final SimpleTabColorizer mDefaultTabColorizer;

  private int mSelectedPosition;
  private float mSelectionOffset;

  private FriendAddTabLayout.TabColorizer mCustomTabColorizer;

  /**
   * One badge count per tab, indexed by child position; onDraw reads an entry for every child, so
   * the array must be at least as long as the child count. A zero entry hides that tab's badge.
   */
  private int[] tabNumbers = {0, 0, 0, 0};

  FriendAddTabStrip(Context context) throws WSException
  {
    this(context, null);
  }

  FriendAddTabStrip(Context context, AttributeSet attrs) throws WSException
  {
    super(context, attrs);

    try
    {
      // A LinearLayout skips onDraw by default; clearing this flag makes the indicator, border and
      // badges get drawn.
      setWillNotDraw(false);

      final float density = getResources().getDisplayMetrics().density;

      TypedValue outValue = new TypedValue();
      // Only the RGB of the theme foreground is kept; the divider and border colors below replace
      // its alpha.
      context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
      final int themeForegroundColor = outValue.data;

      mDefaultTabColorizer = new SimpleTabColorizer();
      mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
      mDefaultTabColorizer.setDividerColors(setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

      mDefaultBottomBorderColor = setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

      // Converts dips to pixels; at density 3 the border is 6 px and the indicator 12 px thick.
      mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
      mBottomBorderPaint = new Paint();
      mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

      mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
      mSelectedIndicatorPaint = new Paint();

      mDividerHeight = DEFAULT_DIVIDER_HEIGHT;

      mCirclePaint = new Paint();
      mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));

      mCircleNumberPaint = new Paint();
      mCircleNumberPaint.setAntiAlias(true);
      mCircleNumberPaint.setColor(context.getResources().getColor(R.color.color_withtalk_newmessage_text));
      mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  void setCustomTabColorizer(FriendAddTabLayout.TabColorizer customTabColorizer) throws WSException
  {
    try
    {
      mCustomTabColorizer = customTabColorizer;
      invalidate();
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }

  }

  void setSelectedIndicatorColors(int... colors) throws WSException
  {
    try
    {
      // Dropping the custom colorizer makes onDraw fall back to the default one that receives
      // these colors.
      mCustomTabColorizer = null;
      mDefaultTabColorizer.setIndicatorColors(colors);
      invalidate();
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  void setDividerColors(int... colors) throws WSException
  {
    try
    {
      mCustomTabColorizer = null;
      mDefaultTabColorizer.setDividerColors(colors);
      invalidate();
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  /**
   * position is the left page of the scroll and positionOffset the fraction from 0 to 1 already
   * moved toward the next page.
   */
  void onViewPagerPageChanged(int position, float positionOffset) throws WSException
  {
    try
    {
      mSelectedPosition = position;
      mSelectionOffset = positionOffset;
      invalidate();
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    try
    {
      final int height = getHeight();
      final int childCount = getChildCount();
      final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);

      final FriendAddTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;
      View child;

      // Thick colored underline below the current selection
      if (childCount > 0)
      {
        // mSelectedPosition must name an existing child; otherwise getChildAt returns null and the
        // catch below logs the error and skips the rest of this draw.
        child = getChildAt(mSelectedPosition);
        int selectedLeft = child.getLeft();
        int selectedRight = child.getRight();
        int color = tabColorizer.getIndicatorColor(mSelectedPosition);

        // Only blends while partway toward a following tab, so the last tab never reads past the
        // end.
        if ((mSelectionOffset > 0f) && (mSelectedPosition < (getChildCount() - 1)))
        {
          int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
          if (color != nextColor)
          {
            // At offset 0.25 the result is 25% of the next color and 75% of the current one.
            color = blendColors(nextColor, color, mSelectionOffset);
          }

          // Draw the selection partway between the tabs
          View nextChild = getChildAt(mSelectedPosition + 1);
          // Linear interpolation of edges: current left 0, next left 300, offset 0.5 gives 150.
          selectedLeft = (int) (mSelectionOffset * nextChild.getLeft() + (1.0f - mSelectionOffset) * selectedLeft);
          selectedRight = (int) (mSelectionOffset * nextChild.getRight() + (1.0f - mSelectionOffset) * selectedRight);
        }

        mSelectedIndicatorPaint.setColor(color);

        canvas.drawRect(selectedLeft, height - mSelectedIndicatorThickness, selectedRight,
                height, mSelectedIndicatorPaint);
      }

      // Thin underline along the entire bottom edge
      canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

      // Top of the vertically centered divider band; the badges are placed relative to it. With
      // height 120 and a band of 60 px it is 30.
      int separatorTop = (height - dividerHeightPx) / 2;
      for (int i = 0; i < childCount-1; i++)
      {
      }

      // Circle Number print
      for (int i = 0; i < childCount; i++)
      {
        child = getChildAt(i);
        // getRight minus half the width is the tab's horizontal center; the badge circle is
        // centered 25dp to its right.
        int circleLeft = child.getRight() - (child.getRight() - child.getLeft()) / 2;
        int circleRight = circleLeft + WSUtil.dipToPx(25);

        if(tabNumbers[i] != 0)
        {
          canvas.drawCircle(circleRight, WSUtil.dipToPx(7) + separatorTop, WSUtil.dipToPx(10), mCirclePaint);
          // Shifts the text start further left for two-digit counts so the digits sit roughly
          // centered in the circle.
          int num = tabNumbers[i] > 9 ? circleRight - WSUtil.dipToPx(6) : circleRight - WSUtil.dipToPx(4);
          // Counts of 100 or more are shown as 99 so the text fits the circle.
          int num2 = tabNumbers[i] < 100 ? tabNumbers[i] : 99 ;
          canvas.drawText("" + num2, num, WSUtil.dipToPx(8) + separatorTop, mCircleNumberPaint);
        }
      }
    }
    catch (Exception e)
    {
      // Draw failures are logged rather than rethrown, so an error here does not leave onDraw as
      // an exception.
      WSUtil.saveExceptionInfo(new WSException(e));
    }


  }

  public void setNumbers(int[] nums) throws WSException
  {
    try
    {
      // Keeps the caller's array itself, so later writes to it appear on the next redraw.
      tabNumbers = nums;
      invalidate();
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  /**
   * Set the alpha value of the {@code color} to be the given {@code alpha} value.
   */
  private static int setColorAlpha(int color, byte alpha) throws WSException
  {
    try
    {
      // The alpha byte replaces the original alpha; 0x20 is 32 of 255, about 12.5% opacity.
      return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  /**
   * Blend {@code color1} and {@code color2} using the given ratio.
   *
   * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
   *              0.0 will return {@code color2}.
   */
  private static int blendColors(int color1, int color2, float ratio) throws WSException
  {
    // Each channel is weighted by ratio for color1 and by the remainder for color2.
    final float inverseRatio = 1f - ratio;
    try
    {
      float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
      float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
      float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
      return Color.rgb((int) r, (int) g, (int) b);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }


  }

  /**
   * Colors are read circularly by position modulo the array length: with two colors, position 3
   * uses index 1.
   */
  private static class SimpleTabColorizer implements FriendAddTabLayout.TabColorizer
  {
    private int[] mIndicatorColors;
    private int[] mDividerColors;

    public final int getIndicatorColor(int position)
    {
      return mIndicatorColors[position % mIndicatorColors.length];
    }

    public final int getDividerColor(int position)
    {
      return mDividerColors[position % mDividerColors.length];
    }

    void setIndicatorColors(int... colors)
    {
      mIndicatorColors = colors;
    }

    void setDividerColors(int... colors)
    {
      mDividerColors = colors;
    }
  }
}
