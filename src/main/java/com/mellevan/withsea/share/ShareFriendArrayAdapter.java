package com.mellevan.withsea.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.JamoUtils;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Friends to share with, filtered by nickname (Korean initial sounds match too). The adapter shows
 * a copy of the list, so the caller's list keeps every friend and its ISCHECKED flag.
 */
public class ShareFriendArrayAdapter extends ArrayAdapter<FriendModel> {
	private ArrayList<FriendModel> originalItems;
	private Filter filter = new FriendNameFilter();

	public ShareFriendArrayAdapter(Context context, ArrayList<FriendModel> items, WSSConnection mConnection) {
		super(context, R.layout.sb_share_friend_row, new ArrayList<FriendModel>(items));
		this.originalItems = new ArrayList<FriendModel>(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.sb_share_friend_row, parent, false);
			}
			FriendModel fm = getItem(position);

			ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
			TextView name = (TextView) convertView.findViewById(R.id.rowName);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.friend_check);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(FriendModel.getProfilePic(fm.getFRIENDSEQ()));
			name.setText(fm.getNICKNAME() == null || fm.getNICKNAME().isEmpty() ? fm.getNAME() : fm.getNICKNAME());
			check.setClickable(false);
			check.setChecked(fm.getISCHECKED());
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private class FriendNameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				ArrayList<FriendModel> filteredList = new ArrayList<FriendModel>();
				char[] filterarr = constraint.toString().toCharArray();
				Character[] filterbox = ArrayUtils.toObject(JamoUtils.getJaMoArray(filterarr));
				for (FriendModel fm : originalItems) {
					String oristr = fm.getNICKNAME() == null || fm.getNICKNAME().isEmpty() ? fm.getNAME() : fm.getNICKNAME();
					if (JamoUtils.isFilterContain(filterarr, filterbox, oristr)) {
						filteredList.add(fm);
					}
				}
				result.values = filteredList;
				result.count = filteredList.size();
			} else {
				result.values = originalItems;
				result.count = originalItems.size();
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			setNotifyOnChange(false);
			clear();
			addAll((ArrayList<FriendModel>) results.values);
			notifyDataSetChanged();
		}
	}
}
