/*
 * Binds the chat room rows of the share list. Each row shows the room picture, a display name and
 * a checkbox that mirrors the item's ISCHECKED flag. Views are recycled through convertView, and a
 * failure while binding is logged instead of breaking the list.
 */
package com.mellevan.withsea.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Chat rooms to share into; the one chosen (ISCHECKED, set by SharePagerAdapter) shows checked.
 */
public class ShareChatRoomArrayAdapter extends ArrayAdapter<WithTalkRoomListModel> {
	/**
	 * Layout id given by the caller; each new row is inflated from it, so it must hold
	 * profile_pic, rowName and check.
	 */
	private int resource;

	public ShareChatRoomArrayAdapter(Context context, int resource, ArrayList<WithTalkRoomListModel> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			}
			WithTalkRoomListModel item = getItem(position);

			ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
			TextView name = (TextView) convertView.findViewById(R.id.rowName);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(WithTalkRoomModel.getRoomPic(item.getROOMSEQ(), item.getJOINSACCOUNT()));

			String roomname = item.getROOMNAME();
			// The label falls back from the room name to the JOINS text, then to label_unknown;
			// e.g. a room with no name and empty JOINS shows label_unknown.
			if (StringUtils.isEmpty(roomname)) {
				roomname = StringUtils.isEmpty(item.getJOINS()) ? getContext().getString(R.string.label_unknown) : item.getJOINS();
			}
			name.setText(roomname);

			// Not clickable, so a tap reaches the list row; the box only mirrors ISCHECKED and is
			// never toggled here.
			check.setClickable(false);
			check.setChecked(item.getISCHECKED());
		} catch (Exception e) {
			// The view is still returned, so a row that failed to bind keeps whatever the recycled
			// view showed.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return convertView;
	}
}
