/*
 * Draws one contact row per ContactInfoBucket: a placeholder picture chosen from the row position,
 * replaced by the contact's photo when it has one, then the name and phone number. For the
 * checkable row layout it also sets the checkbox from the bucket's checked flag. Item storage
 * comes from the parent adapter, and any error while binding is logged and the row view is
 * returned as it stands.
 */
package com.mellevan.withsea.sms;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.contact.ContactFilterableArrayAdapter;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * 연락처 정보를 AraayAdapter 상속 받아 리스트에 rebind 함.\
 */
public class ContactArrayAdapter extends ContactFilterableArrayAdapter {

    /**
     * Application-wide context, used only to load the placeholder drawable.
     */
    private Context ctx = WithSeaApp.getContext();
	private TextView phonNumber;
	/**
	 * The row layout to inflate; getView also compares it with sms_contact_list_row_check to
	 * decide whether the row has a checkbox.
	 */
	private int layout;
	public ContactArrayAdapter(Context context, ArrayList<ContactInfoBucket> items, int layout) {
        super(context, items, layout);
        this.items  = items;
        this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused; attachToRoot is false because the ListView attaches the
            // row itself.
            if (convertView == null)
                convertView = vi.inflate(this.layout, parent, false);
            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
            TextView rname = (TextView) convertView.findViewById(R.id.userName);
            phonNumber = (TextView) convertView.findViewById(R.id.phonNumber);

            // 리스트에 사람 사진 추가
            int noPhoto = FriendModel.getRandomPicDrawableByFriendSeq((position)+"");
            // The placeholder depends only on the row position, so a given slot always gets the
            // same picture whichever contact is shown there.
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageDrawable(ctx.getResources().getDrawable(noPhoto));

            // 연락처에서 주소록 가져오면 사진이 없는 경우도 있음.
            ContactInfoBucket ib = getItem(position);
            // The placeholder was set just above on every call, so a recycled row never keeps the
            // previous contact's photo when this one has no picture URI.
            if (ib.picuri != null) {
                iv.setImageURI(Uri.parse(ib.picuri));
            }
            rname.setText(ib.name);
            phonNumber.setText(ib.phone);
            // Only the checkable layout has check_add, so other layouts skip the lookup instead of
            // casting a missing view.
            if(this.layout == R.layout.sms_contact_list_row_check) ((CheckBox) convertView.findViewById(R.id.check_add)).setChecked(ib.checked);
        } catch(Exception e) {
            // On failure the row may be only partly bound, or null if inflation itself failed.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

		return convertView;
	}
}
