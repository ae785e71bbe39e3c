/*
 * Shows friends as checkable rows with a profile picture, a display name and an optional last
 * place, and filters them as the user types a name. Check state lives on each FriendModel's
 * ISCHECKED flag, so resultCheckList, clearCheckList and setCheckList work on the full
 * originalItems copy and are not affected by a filter. FriendNameFilter matches the query against
 * each friend's nickname, or name when there is none, using Hangul jamo, then refills, re-sorts
 * and refreshes the adapter. The overridden notifyDataSetChanged also recolours the most recently
 * bound row from its checkbox.
 */
package com.mellevan.withsea.more.sos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.JamoUtils;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPFriendComparator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SosFriendListArrayAdapter extends ArrayAdapter<FriendModel> implements Filterable {
	/**
	 * Full, unfiltered set of friends; the adapter's own list holds only what the current filter
	 * shows.
	 */
	private ArrayList<FriendModel> originalItems;
    private FriendNameFilter filter;
    private Context ctx;
    
    /**
     * Together with checkLayout, this points at the views of the row bound last in getView, not at
     * every row; changeBackgroundColor acts on that one row only.
     */
    private CheckBox check;
    
    private LinearLayout checkLayout;
    
    public SosFriendListArrayAdapter(Context context, ArrayList<FriendModel> items) {
    	super(context, R.layout.more_friend_manage_group_manage_friend_list_row, items);
    	
        ctx = context;

        // A separate copy is taken so that clear() in publishResults empties only the displayed
        // list and the full set stays available to later filters and check queries.
        originalItems = new ArrayList<FriendModel>(items);
        
    	makeFilter();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if (convertView == null) {
                convertView = vi.inflate(R.layout.more_friend_manage_group_manage_friend_list_row, parent, false);
            }
            
            StringBuffer rdate_buf = new StringBuffer();
            
            FriendModel fm = getItem(position);
            String friendseq = fm.getFRIENDSEQ();
            String name = fm.getNAME();
            String nickname = fm.getNICKNAME();
            String lpdate = fm.getLASTPLACEDATE();
            String lp = fm.getLASTPLACE();
            
            checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
            check = (CheckBox) convertView.findViewById(R.id.check);
            
            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic); // USER PROFILE PIC
            TextView fseq = (TextView) convertView.findViewById(R.id.friendseq);
            TextView rname = (TextView) convertView.findViewById(R.id.rowName);
            TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
            
            fseq.setTag(friendseq);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));
            
            // A friend without a nickname is shown by name.
            if (nickname == null || nickname.isEmpty()) nickname = name;
            rname.setText(nickname);
            
            // The literal text "null" is treated like a missing place; for example, lp "Busan"
            // with a non-empty lpdate shows "Busan(" + the formatted date + ")", and with an empty
            // lpdate shows just "Busan".
            if(lp == null || lp.isEmpty() || lp.equals("null")) {
                rdate.setText("");
            } else {
                rdate_buf.append(lp);
                if(lpdate != null && !lpdate.isEmpty()) {
                	rdate_buf.append("(");
                    rdate_buf.append(WSUtil.getSystemDateStr(lpdate));
                    rdate_buf.append(")");
                }
                rdate.setText(rdate_buf.toString());
            }

            // The checkbox and background are always set from the model flag, so a recycled row
            // view never keeps the state of the friend it showed before.
            if(fm.getISCHECKED()) {
            	check.setChecked(true);
            	checkLayout.setBackground(this.getContext().getResources().getDrawable(R.color.C_sub_theme1));
            } else {
            	check.setChecked(false);
            	checkLayout.setBackground(this.getContext().getResources().getDrawable(R.color.C_white));
            }
            
            // The checkbox takes no touches itself; its state only changes through the model flag
            // on the next bind.
            check.setClickable(false);
            
        } catch (Exception e) {
        	// Failures are logged and the view is still returned, possibly only partly bound, so
        	// the list keeps drawing.
        	WSUtil.saveExceptionInfo(new WSException(e));
        }
        
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    	
    	// Runs after the super call and only recolours the row held in check and checkLayout.
    	changeBackgroundColor();
    }
    
    /**
     * Returns FRIENDSEQ values in originalItems order, including friends hidden by the filter;
     * with nothing checked the list is empty.
     */
    public List<String> resultCheckList() throws WSException {
    	try {
        	List<String> ret = new ArrayList<String>();
        	
        	for(int idx = 0; idx < originalItems.size(); idx++) {
        		if(originalItems.get(idx).getISCHECKED()) ret.add(originalItems.get(idx).getFRIENDSEQ());
        	}
    		
    		return ret;
    	} catch(Exception e) {
    		throw new WSException(e);
    	}
    }
    
    public void clearCheckList() throws WSException {
    	try {
    		for(int idx = 0; idx < originalItems.size(); idx++) {
    			originalItems.get(idx).setISCHECKED(false);
    		}
    	} catch(Exception e) {
    		throw new WSException(e);
    	}
    }
    
    /**
     * Only sets flags to true and never clears any, so call clearCheckList first for an exact
     * match; ids not in originalItems are ignored.
     */
    public void setCheckList(List<String> checkList) throws WSException {
    	if(checkList == null) return;
    	try {
        	for(int idx = 0; idx < originalItems.size(); idx++) {
        		if(checkList.contains(originalItems.get(idx).getFRIENDSEQ())) originalItems.get(idx).setISCHECKED(true);
        	}
    	} catch(Exception e) {
    		throw new WSException(e);
    	}
    }
    
    public void changeBackgroundColor() {
    	// Nothing has been bound yet before the first getView, so there is no row to recolour.
    	if(checkLayout == null) return;
    	
    	if(check.isChecked()) {
    		checkLayout.setBackground(this.getContext().getResources().getDrawable(R.color.C_sub_theme1));
    	} else {
    		checkLayout.setBackground(this.getContext().getResources().getDrawable(R.color.C_white));
    	}
    }
    
    private void makeFilter() {
    	filter = new FriendNameFilter();
    }
    
    @Override
    public Filter getFilter() {
        return filter;
    }
    
    private class FriendNameFilter extends Filter {
    	@Override
    	protected FilterResults performFiltering(CharSequence constraint) {
    		
    		// Create a FilterResults object
    		
    		FilterResults result = new FilterResults();
    		
    		String oristr;
			FriendModel fModel;
    		
    		// An empty query hands back originalItems itself, so every friend is shown again.
    		if (constraint == null || constraint.length() == 0) {
    			
    			// If constraint is null or empty, return the original items
    			
    			result.values = originalItems;
    			result.count = originalItems.size();
    		}
    		else {
    			
    			// Do the filtering
    			
    			ArrayList<FriendModel> filteredList = new ArrayList<FriendModel>();
                
                // The query is split into Hangul jamo so partial syllables can match the displayed
                // name in JamoUtils.isFilterContain.
                char[] filterarr = constraint.toString().toCharArray();
                char[] filterjamo = JamoUtils.getJaMoArray(filterarr);
                Character[] filterbox = ArrayUtils.toObject(filterjamo);
                int filter_anc_idx = Integer.getInteger(constraint.toString(), -1);
    			for(int i = 0; i < originalItems.size(); i++) {
    				fModel = originalItems.get(i);
    				oristr = fModel.getNICKNAME();
    				// Same fallback as getView, so the filter matches the text the user sees.
    				if (oristr == null || oristr.isEmpty()) oristr = fModel.getNAME();
    				
    				boolean toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr);
    				
    				if(toAdd) filteredList.add(fModel);
    			}
    			
    			result.values = filteredList;
    			result.count = filteredList.size();
    		}
    		return result;
    	}
    	
    	/**
    	 * Replaces the displayed list with the results, re-sorts with WithPOPFriendComparator so
    	 * order does not depend on match order, then notifies, which also triggers
    	 * changeBackgroundColor.
    	 */
    	@SuppressWarnings("unchecked")
    	@Override
    	protected void publishResults(CharSequence constraint, FilterResults results) {
    		
    		// Clear the adapter list
    		
    		SosFriendListArrayAdapter.this.clear();
    		
    		// Add the filtered result to the adapter list
    		
    		SosFriendListArrayAdapter.this.addAll((ArrayList<FriendModel>) results.values);
    		
    		// re sort
    		SosFriendListArrayAdapter.this.sort(new WithPOPFriendComparator<FriendModel>(ctx));
    		
    		// Finally notify the adapter to refresh the view inorder to show the filtered list
    		
    		SosFriendListArrayAdapter.this.notifyDataSetChanged();
    	}
    }
}
