/*
 * Shows friends in a list and narrows the rows to those whose display name matches typed text. The
 * filter text is split into initial, medial and final jamo. The constructor uses the caller's list
 * as the displayed items and copies it into originalItems, which stays the unfiltered source.
 * setOriginalItems replaces the contents of that copy under a lock on it. Filtering runs on a
 * background thread against a snapshot of the source. publishResults then refills the displayed
 * list and hands the result to the optional AfterFilterEvent listener.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.JamoUtils;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

public abstract class FriendNameFilterableArrayAdapter extends ArrayAdapter<FriendModel> implements Filterable 
{
	protected ArrayList<FriendModel> items;
	private ArrayList<FriendModel> originalItems;
	private FriendNameFilter filter;
	private AfterFilterEvent evt;
	/**
	 * ctx comes from the application context, not from the constructor's context argument.
	 */
	protected Context ctx = WithSeaApp.getContext();
    /**
     * @param context
     * @param layout
     * @param items 화면에 표시할 array
     */
    public FriendNameFilterableArrayAdapter(Context context,ArrayList<FriendModel> items, int layout)
    {
        super(context, layout, items);
        this.items = items;
        // A separate copy is needed because publishResults clears and refills items, the list the
        // superclass displays. Sharing one list would erase the source on the first filter.
        originalItems = new ArrayList<FriendModel>(items);
        makeFilter();
    }
    
    /**
     * 필터링 함수
     */
    private void makeFilter()
    {
        filter = new FriendNameFilter();
    }
    
    @Override
    public Filter getFilter() 
    {
        return filter;
    }
    
    /**
     * 필터 동작 시 호출 되는 이벤트 Handler
     * @param evt
     * @throws WSException
     */
    protected void setOnAfterFilterEvent(AfterFilterEvent evt) throws WSException
	{
		try 
		{
			this.evt = evt;
		} 
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
    
    /**
     * 원본 데이타
     * @return
     * @throws WSException
     */
    protected ArrayList<FriendModel> getOriginalItems() throws WSException
	{
		try 
		{
			// Returns the live list itself, so changes made through it are seen by the next filter
			// pass.
			return originalItems;
		} 
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
    protected void setOriginalItems(ArrayList<FriendModel> originalItems) throws WSException
	{
		try 
		{
			// Locks the same list that performFiltering snapshots under. The contents are replaced
			// in place so that the lock object never changes.
			synchronized (this.originalItems)
			{
				this.originalItems.clear();
				this.originalItems.addAll(originalItems);
			}
		} 
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
    
    public interface AfterFilterEvent
    {
    	void afterPublish(ArrayList<FriendModel> items);
    }
    
    /**
     * 친구 이름 필터class
     *
     */
    private class FriendNameFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) 
        {
            FilterResults result = new FilterResults();
            
            if(constraint == null || constraint.length() ==0) // 필터값이 없는경우
            {
                // A null or empty constraint restores every original item. publishResults then
                // copies them back into the displayed list.
                result.values = originalItems;
                result.count = originalItems.size();
                
            }
            else // 입력된 필터값이 있는경우
            {
                ArrayList<FriendModel> filteredList = new ArrayList<FriendModel>();
                char[] filterarr = constraint.toString().toCharArray();
                char[] filterjamo = JamoUtils.getJaMoArray(filterarr); // 초/중/종 값을 가져옴
                
                Character [] filterbox = ArrayUtils.toObject(filterjamo); // Character Array 생성을 위해 변환
                @SuppressWarnings("unused")
				Integer fint = Integer.getInteger(constraint.toString(),-1);
                ArrayList<FriendModel> source;
                synchronized (originalItems)
                {
                    // The copy is taken under the lock so that matching runs outside it.
                    source = new ArrayList<FriendModel>(originalItems);
                }
                for(int inx = 0; inx < source.size(); inx++)
                {
                    FriendModel fModel = source.get(inx);
                    boolean toAdd = false;  
                    // The nickname is preferred. For example, an empty nickname with the name
                    // "Ann" means "Ann" is matched.
                    String oristr = fModel.getNICKNAME(); // 닉네임으로 필터링
                    if (oristr == null || oristr.isEmpty()) {
                        oristr = fModel.getNAME();
                    }
                    // Both the raw filter characters and their jamo split are passed, and the
                    // match decision rests entirely with isFilterContain.
                    toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr); 
                    
                    if(toAdd)
                    {
                        filteredList.add(fModel);
                    }
                }
                
                result.values = filteredList;
                result.count = filteredList.size();
            }
            
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        	// Runs on the UI thread. clear and addAll change items, so the adapter and the
        	// listener see the same filtered result.
        	clear();
            addAll((ArrayList<FriendModel>)results.values);
            notifyDataSetChanged();
            if(evt != null)
            {
            	evt.afterPublish((ArrayList<FriendModel>)results.values);
            }
        }

    }
}
