package com.mellevan.withsea.friend;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.friend.FriendManageInviteListArrayAdapter;
import com.mellevan.withsea.more.friend.MoreFriendListArrayAdapter;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * Activity or Fragment call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 */
public class FriendAddTabLayout extends HorizontalScrollView
{

  private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
  private ImageView mPrevBtn;
  private ImageView mNextBtn;
  private ViewPager mViewPager;
  private EditText mSearchEdit;

  private final int selectedColor = Color.parseColor("#0173ff");
  private final FriendAddTabStrip mTabStrip;

  public FriendAddTabLayout(Context context) throws WSException
  {
    this(context, null);
  }

  public FriendAddTabLayout(Context context, AttributeSet attrs) throws WSException
  {
    this(context, attrs, 0);
  }

  public FriendAddTabLayout(Context context, AttributeSet attrs, int defStyle) throws WSException
  {
    super(context, attrs, defStyle);

    try
    {
      // Enable the Scroll Bar
      setHorizontalScrollBarEnabled(true);
      // The Tab Strip is not stretched to fill this View
      setFillViewport(false);

      mTabStrip = new FriendAddTabStrip(context);
      mTabStrip.setBackgroundColor(getResources().getColor(R.color.C_sub_theme5));
      addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  /**
   * Set the custom {@link TabColorizer} to be used.
   * <p>
   * If you only require simple custmisation then you can use
   * {@link #setSelectedIndicatorColors(int...)} to achieve
   * similar effects.
   */
  public void setCustomTabColorizer(TabColorizer tabColorizer) throws WSException
  {
    try
    {
      mTabStrip.setCustomTabColorizer(tabColorizer);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  /**
   * Sets the colors to be used for indicating the selected tab. These colors are treated as a
   * circular array. Providing one color as an array will lead to the color being used for all
   * tabs.
   *
   * @param colors an array of colors, one per tab
   */
  public void setSelectedIndicatorColors(int... colors) throws WSException
  {
    try
    {
      mTabStrip.setSelectedIndicatorColors(colors);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  /**
   * Sets the colors to be used for tab dividers. These colors are treated as a
   * circular array. Providing one color as an array will lead to the color being used for all
   * tabs.
   *
   * @param colors an array of colors, one per tab
   */
  public void setDividerColors(int... colors) throws WSException
  {
    try
    {
      mTabStrip.setDividerColors(colors);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  /**
   * A tab selected's setOnPageChangeListener callback. It allows you to receive
   * notifications of page state changes.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    mViewPagerPageChangeListener = listener;
  }

  /**
   * Set the {@link ViewPager} to use the cooperation with tab bar.
   * ex) viewPager.setAdapter(adapter);
   * tabLayout.setViewPager(viewPager);
   *
   * @param viewPager ViewPager instance
   */
  public void setViewPager(ViewPager viewPager) throws WSException
  {
    try
    {
      // Old tabs are removed first, so calling this again does not duplicate them. With a null
      // pager the strip is left empty.
      mTabStrip.removeAllViews();

      mViewPager = viewPager;
      if (viewPager != null)
      {
        // Add a tab selected's OnPageChangeListener to us so that we can keep the tabstrip
        // leader's position correct as the view pager scrolls
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        // The pager needs its adapter before this call, because one tab is made per adapter page.
        populateTabStrip();
      }
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  public void setSearchEdit(EditText editText) throws WSException
  {
    try
    {
      mSearchEdit = editText;

      if (mSearchEdit != null)
      {
        // Each call adds a new watcher, and watchers from earlier calls stay attached.
        mSearchEdit.addTextChangedListener(new TextWatcher()
        {
          public void beforeTextChanged(CharSequence s, int start, int count, int after)
          {
          }

          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
          }

          public void afterTextChanged(Editable s)
          {
            View currentView = null;
            for (int i = 0; i < mViewPager.getChildCount() && currentView == null; i++)
            {
              View child = mViewPager.getChildAt(i);
              if (isPageList(child.findViewById(R.id.f_list), mViewPager.getCurrentItem()))
              {
                currentView = child;
              }
            }

            String place = WSUtil.getStatus(WSStatusTypeEnum.place);
            // With place status MPS, no tab is filtered.
            if(place.equals("MPS"))
            {
              return;
            }

            // Page 3 has no filtered list. A page whose view does not exist yet is also skipped.
            if (currentView == null || (mViewPager.getCurrentItem() == 3))
            {
              return;
            }
            ListView listview = (ListView) currentView.findViewById(R.id.f_list);
            // The page index decides the adapter class: 0 is MoreFriendListArrayAdapter, 1 is
            // FriendAddMayBeFriendArrayAdapter, 2 is FriendManageInviteListArrayAdapter.
            // Reordering the pages means changing these casts, or a ClassCastException is thrown
            // from the text change.
            switch (mViewPager.getCurrentItem())
            {
              case 0:
              {
                MoreFriendListArrayAdapter moreFriendListArrayAdapter = (MoreFriendListArrayAdapter) listview.getAdapter();
                moreFriendListArrayAdapter.getFilter().filter(s);
                break;
              }
              case 1:
              {
                FriendAddMayBeFriendArrayAdapter friendAddMayBeFriendArrayAdapter = (FriendAddMayBeFriendArrayAdapter) listview.getAdapter();
                friendAddMayBeFriendArrayAdapter.getFilter().filter(s);
                break;
              }
              case 2:
              {
                FriendManageInviteListArrayAdapter friendinviteListArrayAdapter = (FriendManageInviteListArrayAdapter) listview.getAdapter();
                friendinviteListArrayAdapter.getFilter().filter(s);
                break;
              }
            }
          }
        });
      }
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  private boolean isPageList(View list, int item)
  {
    if (!(list instanceof ListView))
    {
      return false;
    }
    Object adapter = ((ListView) list).getAdapter();
    switch (item)
    {
      case 0:
        return adapter instanceof MoreFriendListArrayAdapter;
      case 1:
        return adapter instanceof FriendAddMayBeFriendArrayAdapter;
      case 2:
        return adapter instanceof FriendManageInviteListArrayAdapter;
      default:
        return false;
    }
  }

  public void setMoveButton(ImageView preBtn, ImageView nextBtn) throws WSException
  {
    try
    {
      mPrevBtn = preBtn;
      mNextBtn = nextBtn;
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  protected ViewGroup createDefaultTabView(Context context, int index) throws WSException
  {
    try
    {
      ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tab_string_layout, mTabStrip, false);
      TextView textView = (TextView) view.findViewById(R.id.tab_title);

      float tempSize = 0;
      int sizeR = 4;
      if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS"))
      {
        switch (index)
        {
          case 0:
          {
            tempSize = 2;
            textView.setText(R.string.label_friend_add_invite_friend);
            break;
          }
          case 1:
          {
            tempSize = 2;
            textView.setText(R.string.label_add_friend_with_id);
            break;
          }
        }
      }
      else
      {
        switch (index)
        {
          case 0:
          {
            tempSize = 1.4f;
            textView.setText(R.string.label_friend_add_recommend_friend);
            // Only the first non-MPS tab starts selected. In MPS no title is selected until
            // onPageSelected runs.
            textView.setSelected(true);
            break;
          }
          case 1:
          {
            tempSize = 2;
            textView.setText(R.string.label_friend_add_maybe_known_friend);
            break;
          }
          case 2:
          {
            tempSize = 1.4f;
            textView.setText(R.string.label_friend_add_invite_friend);
            break;
          }
          case 3:
          {
            tempSize = 2;
            textView.setText(R.string.label_add_friend_with_id);
            break;
          }
        }
      }

      DisplayMetrics metrics = new DisplayMetrics();
      ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

      LayoutParams layoutParams;
      view.setMinimumHeight((int) context.getResources().getDimension(R.dimen.tab_height));
      // Tab width is the screen width divided by sizeR in whole pixels, times tempSize. On a 1080
      // px screen a quarter is 270 px, so a 1.4 tab is 378 px and a 2 tab is 540 px. The four
      // non-MPS tabs total 1836 px and scroll; the two MPS tabs fill exactly 1080 px. An index
      // with no case keeps tempSize 0 and gets width 0.
      layoutParams = new LayoutParams((int) (metrics.widthPixels / sizeR * tempSize), LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER;
      view.setLayoutParams(layoutParams);
      // The 2dp bottom padding equals the thickness of the border the strip draws along its
      // bottom.
      view.setPadding(0, 0, 0, WSUtil.dipToPx(2));
      return view;
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  private void populateTabStrip() throws WSException
  {
    try
    {
      final PagerAdapter adapter = mViewPager.getAdapter();
      // A single listener serves every tab and finds the tab index by comparing views.
      final View.OnClickListener tabClickListener = new TabClickListener();

      for (int i = 0; i < adapter.getCount(); i++)
      {
        ViewGroup tabView;

        tabView = createDefaultTabView(getContext(), i);

        tabView.setOnClickListener(tabClickListener);

        mTabStrip.addView(tabView);
      }
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    try
    {
      if (mViewPager != null)
      {
        // When attached, this brings the current page's tab into view, for a pager already set
        // past the first page.
        scrollToTab(mViewPager.getCurrentItem(), 0);
      }
    }
    catch (Exception e)
    {
      WSUtil.saveExceptionInfo(new WSException(e));
    }
  }

  private void scrollToTab(int tabIndex, int positionOffset) throws WSException
  {
    try
    {
      final int tabStripChildCount = mTabStrip.getChildCount();
      // Indexes outside the current tabs are ignored.
      if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount)
      {
        return;
      }

      View selectedChild = mTabStrip.getChildAt(tabIndex);

      if (selectedChild != null)
      {
        // The tab's left edge is aligned with this view's left edge, shifted by the drag offset.
        int targetScrollX = selectedChild.getLeft() + positionOffset;

        // Now scroll to that position offset pixels
        scrollTo(targetScrollX, 0);
      }
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }

  }

  /**
   * Holds one entry per tab, read by index when the strip draws its circle badges.
   */
  public void setNumbers(int[] pairs) throws WSException
  {
    try
    {
      mTabStrip.setNumbers(pairs);
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  public void setTabCnt(int position, int cnt) throws WSException
  {
    try
    {
      if (mTabStrip != null)
      {
        View v = mTabStrip.getChildAt(position);
        TextView cntTxt = (TextView) v.findViewById(R.id.tab_cnt);

        // A count of 0 hides the badge. The position must name an existing tab.
        if (cnt == 0)
        {
          cntTxt.setVisibility(View.GONE);
        }
        else
        {
          cntTxt.setVisibility(View.VISIBLE);
          cntTxt.setText(String.valueOf(cnt));
        }
      }
    }
    catch (Exception e)
    {
      throw new WSException(e);
    }
  }

  public interface TabColorizer
  {

    /**
     * @return return the color of the indicator used when {@code position} is selected.
     */
    int getIndicatorColor(int position);

    /**
     * @return return the color of the divider drawn to the right of {@code position}.
     */
    int getDividerColor(int position);

  }

  private class InternalViewPagerListener implements ViewPager.OnPageChangeListener
  {
    private int mScrollState;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
      try
      {
        int tabStripChildCount = mTabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount))
        {
          return;
        }

        // Outside MPS there are four pages: the previous button hides on page 0 and the next
        // button on page 3. Both buttons must be set through setMoveButton before the pager
        // scrolls.
        if (!WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS"))
        {
          if(position == 0)
            mPrevBtn.setVisibility(View.GONE);
          else
            mPrevBtn.setVisibility(View.VISIBLE);

          if(position == 3)
            mNextBtn.setVisibility(View.GONE);
          else
            mNextBtn.setVisibility(View.VISIBLE);
        }

        mTabStrip.onViewPagerPageChanged(position, positionOffset);

        View selectedTitle = mTabStrip.getChildAt(position);
        // The extra scroll follows the drag: an offset of 0.5 on a 540 px tab scrolls 270 px past
        // that tab's left edge.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        scrollToTab(position, extraOffset);

        if (mViewPagerPageChangeListener != null)
        {
          mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
      }
      catch (Exception e)
      {
        WSUtil.saveExceptionInfo(new WSException(e));
      }
    }

    public void onPageScrollStateChanged(int state)
    {
      try
      {
        mScrollState = state;

        if (mViewPagerPageChangeListener != null)
        {
          mViewPagerPageChangeListener.onPageScrollStateChanged(state);
        }
      }
      catch (Exception e)
      {
        WSUtil.saveExceptionInfo(new WSException(e));
      }
    }

    public void onPageSelected(int position)
    {
      try
      {
        // During a drag or settle, onPageScrolled already moves the indicator, so only an idle
        // selection is snapped here.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
        {
          mTabStrip.onViewPagerPageChanged(position, 0f);
          scrollToTab(position, 0);
        }

        if (mViewPagerPageChangeListener != null)
        {
          mViewPagerPageChangeListener.onPageSelected(position);
        }

        if (mSearchEdit != null)
        {
          // Clearing the text fires the watcher from setSearchEdit, which filters the newly
          // selected page with an empty string.
          mSearchEdit.setText(null);
        }

        tabColorReset();
        // Each tab root is cast to RelativeLayout and its first child is taken as the title,
        // matching the layout inflated in createDefaultTabView. Exactly one title ends up
        // selected.
        RelativeLayout item = (RelativeLayout) mTabStrip.getChildAt(position);
        ((TextView) item.getChildAt(0)).setSelected(true);
      }
      catch (Exception e)
      {
        WSUtil.saveExceptionInfo(new WSException(e));
      }
    }

    private void tabColorReset() throws WSException
    {
      try
      {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
        {
          RelativeLayout item = (RelativeLayout) mTabStrip.getChildAt(i);
          ((TextView) item.getChildAt(0)).setSelected(false);
        }
      }
      catch (Exception e)
      {
        throw new WSException(e);
      }
    }
  }

  private class TabClickListener implements OnClickListener
  {
    public void onClick(View v)
    {
      try
      {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
        {
          if (v == mTabStrip.getChildAt(i))
          {
            // The tab index and the page index are the same, because tabs are built in adapter
            // order.
            mViewPager.setCurrentItem(i);
            return;
          }
        }
      }
      catch (Exception e)
      {
        WSUtil.saveExceptionInfo(new WSException(e));
      }
    }
  }
}
