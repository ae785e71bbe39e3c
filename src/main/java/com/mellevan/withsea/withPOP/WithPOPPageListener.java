/*
 * Implements endless scrolling over stored messages, 50 per page. The constructor counts pages,
 * resets the adapter manager's add count and loads page 1 into a list that getData hands to the
 * adapter. When the list is scrolled to its end, onScroll locks further loads and posts a task
 * that appends the next page to that same list and notifies the adapter.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class WithPOPPageListener implements AbsListView.OnScrollListener
{
	private Context ctx;
	/**
	 * Set before a load is posted and cleared after it finishes or fails, so repeated scroll
	 * callbacks start one load at a time.
	 */
	private boolean lockListView = false;
	private int page = 1;
	private int pageSize = 50;
	private int totalPageSize = 0;
	private ArrayList<WithPOPModel> data;

	public WithPOPPageListener(Context ctx) throws WSException
	{
		try
		{
			this.ctx = ctx;
			calTotalPageSize();
			WithPOPAdapterManager.getInstance().clearAddCount();
			data = WithPOPModel.getData(page, pageSize, 0);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Example: 50 items with 10 visible gives 40, so loading starts once the first visible
		// index reaches 40, meaning the last row is on screen.
		int criteria = totalItemCount - visibleItemCount;

		if (firstVisibleItem >= criteria)
		{
			if (totalItemCount != 0)
			{
				if (!lockListView)
				{
					try
					{
						lockListView = true;
						Runnable run = new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// When no page is left, the lock stays set, so later scrolls
									// post nothing.
									if (page < totalPageSize)
									{
										int addCount = WithPOPAdapterManager.getInstance().getAddCount();
										// The constructor reset this count to zero before page 1
										// was fetched with 0 as well.
										ArrayList<WithPOPModel> addData = WithPOPModel.getData(page + 1, pageSize, addCount);
										// Inserts at the item count the list view reported when
										// the scroll was seen.
										data.addAll(totalItemCount, addData);
										// The page counts only once loaded, so a failed load is tried again.
										page++;
										((ArrayAdapter) view.getAdapter()).notifyDataSetChanged();
										lockListView = false;
									}
								}
								catch(Exception e)
								{
									WSUtil.saveExceptionInfo(new WSException(e));
									lockListView = false;
								}
							}
						};
						// The Handler is bound to the thread calling onScroll, so the load runs
						// there after the current scroll callback returns.
						new android.os.Handler().postDelayed(run, 1);
					}
					catch (Exception e)
					{
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	private void calTotalPageSize() throws WSException
	{
		try
		{
			int totalCount = WithPOPModel.getMessageCount();
			double dtotalCount = (double) totalCount;
			double dpageSize = (double) pageSize;
			double totalSize = dtotalCount / dpageSize;
			// Example: 120 messages / 50 = 2.4, rounded up to 3 pages; no messages gives 0 pages,
			// so nothing is ever appended.
			totalPageSize = (int) Math.ceil(totalSize);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	public ArrayList<WithPOPModel> getData()
	{
		return data;
	}
}
