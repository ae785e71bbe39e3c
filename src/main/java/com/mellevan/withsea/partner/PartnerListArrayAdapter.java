/*
 * Binds partner rows for a list: each row shows a profile picture looked up by the item's friend
 * sequence, the nickname, and the profile message only when it has text. It extends a
 * name-filterable adapter, passing the items and row layout up, and keeps the layout so it can
 * inflate rows itself. Errors while binding a row are logged through WSUtil, not thrown.
 * setOriginalItems wraps any failure in WSException for the caller.
 */
package com.mellevan.withsea.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendNameFilterableArrayAdapter;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PartnerListArrayAdapter extends FriendNameFilterableArrayAdapter {

    /**
     * Row layout resource, inflated only when the list has no recycled view to hand back.
     */
    private int layout;
    /**
     * Item bound by the latest getView call; it is overwritten on every call and carries nothing
     * between rows.
     */
    private FriendModel fm;

    PartnerListArrayAdapter(Context context, ArrayList<FriendModel> items, int layout) {
        super(context, items, layout);

        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused as it is, so inflation happens only for rows the list has
            // not built yet.
            if (convertView == null) {
                if (vi != null) {
                    convertView = vi.inflate(layout, parent, false);
                }
            }

            fm = getItem(position);

            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
            TextView rname = (TextView) convertView.findViewById(R.id.rowName);
            TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (fm != null) {
                // The picture is fetched by FRIENDSEQ on every bind, which replaces whatever image
                // the recycled view still held.
                iv.setImageBitmap(FriendModel.getPartnerProfilePic(fm.getFRIENDSEQ()));
            }
            if (fm != null) {
                rname.setText(fm.getNICKNAME());
                // The message view is hidden on every bind; the text is only set when non-empty,
                // and the view is shown again in that case.
                rowMsg.setVisibility(View.GONE);
                if (StringUtils.isEmpty(fm.getPROFILEMESSAGE()) == false) {
                    rowMsg.setText(fm.getPROFILEMESSAGE());
                    rowMsg.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // After a failure the view is still returned, possibly a recycled row left partly
            // rebound.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    @Override
    public void setOriginalItems(ArrayList<FriendModel> originalItems) throws WSException {
        try {
            super.setOriginalItems(originalItems);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
