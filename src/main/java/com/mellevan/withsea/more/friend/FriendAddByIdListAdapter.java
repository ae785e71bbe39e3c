/*
 * Lists friend-add-by-ID requests, one row each showing the requested ID, a localized status and a
 * delete icon. Tapping delete removes the request through FriendAddRequestModel.delete and then
 * from the adapter, which refreshes the list. Rows are reused through convertView, so each bind
 * sets the listener and texts again.
 */
package com.mellevan.withsea.more.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.util.WSUtil;

/**
 * 요청된 아이디 친구추가 리스트 Adapter
 *
 */
public class FriendAddByIdListAdapter extends ArrayAdapter<FriendAddRequestModel> {

    public FriendAddByIdListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView delete;
        TextView requestId;
        TextView requestStatus;
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_friend_addbyid_list_row, parent, false);
            }
            delete = (ImageView) convertView.findViewById(R.id.delete);
            requestId = (TextView) convertView.findViewById(R.id.request_id);
            requestStatus = (TextView) convertView.findViewById(R.id.request_status);

            FriendAddRequestModel model = getItem(position);
            final FriendAddRequestModel item = model;
            // A new listener is set on every bind, so a recycled row deletes the item now at this
            // position and not the one it showed before.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The stored request is deleted before the row is removed; if the delete
                        // throws, the row stays and the error is recorded.
                        FriendAddRequestModel.delete(item.getRequestId());
                        FriendAddByIdListAdapter.this.remove(item);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            requestId.setText(item.getRequestId());
            String status = item.getRequestStatusCode();
            // Codes "00" to "03" map to the label_request_before, label_request_ing,
            // label_request_done and label_request_noid strings; any other code leaves the status
            // text unchanged, so a recycled row keeps its earlier text.
            if (status.equals("00")) requestStatus.setText(getContext().getResources().getString(R.string.label_request_before));
            else if (status.equals("01")) requestStatus.setText(getContext().getResources().getString(R.string.label_request_ing));
            else if (status.equals("02")) requestStatus.setText(getContext().getResources().getString(R.string.label_request_done));
            else if (status.equals("03")) requestStatus.setText(getContext().getResources().getString(R.string.label_request_noid));
        } catch (Exception e) {
            // A binding failure is only recorded; the row view is still returned, possibly only
            // partly filled.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }
}
