/*
 * Adapter for the partner search rows, on top of the name-filterable friend adapter. Each row
 * shows the partner's picture and nickname and a follow button, which is hidden for entries in the
 * shared already-following list. Rows whose ISCHECKED is set show the recommended-section heading.
 * addAll and remove move that mark so it stays on a shown row. Following goes through a confirm
 * dialog that stores the friend, broadcasts the follow, runs the callback and removes the row.
 */
package com.mellevan.withsea.partner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendNameFilterableArrayAdapter;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class PartnerSearchV2ArrayAdapter extends FriendNameFilterableArrayAdapter 
{
	private int layout;
	private Context ctx;
	private AddPartnerClickEvent evt;
	private ArrayList<FriendModel> alreadyFollowingList;
	PartnerSearchV2ArrayAdapter(Context context, ArrayList<FriendModel> items, int layout, AddPartnerClickEvent evt)
	{
		super(context, items, layout);
		this.layout = layout;
		ctx = context;
		this.evt = evt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        try
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused; both visibility branches below are set every time so a
            // recycled row never keeps the previous entry's state.
            if(convertView == null) {
                convertView = vi.inflate(layout,parent,false);
            }
            
            FriendModel fm = (FriendModel)getItem(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);

            TextView rname = ((TextView) convertView.findViewById(R.id.rowName));
            ImageView addBtn = ((ImageView) convertView.findViewById(R.id.confrimBtn));

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getPartnerProfilePic(fm.getFRIENDSEQ()));
            rname.setText(fm.getNICKNAME());

            // A new listener is bound on each call so the button acts on the entry now in this
            // row.
            addBtn.setOnClickListener(new OnAddFriendClickListener(fm));
            // The null check covers rows drawn before setAlreadyFollowingList is called.
            if(alreadyFollowingList != null && alreadyFollowingList.contains(fm))
            	addBtn.setVisibility(View.GONE);
            else	
            	addBtn.setVisibility(View.VISIBLE);

			View sectionRecommendProfile = convertView.findViewById(R.id.section_recommend_profile);
			if(fm.getISCHECKED() == true)
				sectionRecommendProfile.setVisibility(View.VISIBLE);
			else
				sectionRecommendProfile.setVisibility(View.GONE);
        }
        catch (Exception e) 
        {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        
        return convertView;
    }

	ArrayList<FriendModel> getAlreadyFollowingList()
	{
		return alreadyFollowingList;
	}

	void setAlreadyFollowingList(ArrayList<FriendModel> alreadyFollowingList)
	{
		this.alreadyFollowingList = alreadyFollowingList;
	}

	/**
	 * Expects setAlreadyFollowingList to have been called. It changes the given list. Example: X
	 * (marked, followed), Y (followed), Z (not followed) marks Y, then Z and stops at Z. removeAll
	 * drops X and Y, so Z is shown with the mark.
	 */
	public void addAll(ArrayList<FriendModel> list)
	{
		// Move the recommended mark past entries that are already followed
		boolean cascadeChecked = false;
		for(FriendModel fm : list) {
			if (cascadeChecked == true) fm.setISCHECKED(true);
			if (fm.getISCHECKED() == true) cascadeChecked = true;
			if (fm.getISCHECKED() == true && !alreadyFollowingList.contains(fm))
				break;
		}
		// removeAll matches by equals against the followed list.
		list.removeAll(alreadyFollowingList);
		super.addAll(list);
	}

	@Override
	public void remove(FriendModel fm)
	{
		// Hand the recommended mark on to the next entry
		if(fm.getISCHECKED()) {
			// When the marked entry is the last row there is no next entry, and the mark
			// disappears with it.
			int pos = getPosition(fm);
			if(getCount() > pos + 1) {
				FriendModel nextfm = getItem(pos+1);
				nextfm.setISCHECKED(true);
			}
		}
		super.remove(fm);
	}

	private class OnAddFriendClickListener implements View.OnClickListener
	{
		FriendModel fm = null;

		OnAddFriendClickListener(FriendModel fm)
		{
			this.fm = fm;
		}

		@Override
		public void onClick(View v)
		{
			final AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.confirm_view, null);
            
            ((TextView)view.findViewById(R.id.alertTitle)).setText(R.string.label_partner);
            ((TextView)view.findViewById(R.id.alertContent)).setText(ctx.getString(R.string.msg_question_follow).replace("#name", fm.getNAME()));

            alert.setView(view);
			alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						FriendModel.inputFriend(fm);
						Intent itnt = new Intent("com.mellevan.PARTNER_FOLLOW_INTENT");
						itnt.putExtra("personalSeq", fm.getFRIENDSEQ());
						// Received by the activity's follow receiver. Delivery is posted to the
						// main thread, so it runs after this handler returns.
						LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
						if(evt != null) evt.doEvt(fm);
						// Added before remove so that any redraw hides the follow button for this
						// partner.
						alreadyFollowingList.add(fm);

						remove(fm);
					}
					catch (Exception e)
					{
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});
			alert.setNegativeButton(R.string.label_confirm_cancel, null);
			AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
		}
	}

	/**
	 * Runs after a confirmed follow; the activity uses it to request that partner's profile.
	 */
	public interface	AddPartnerClickEvent
    {
        void doEvt(FriendModel fm);
    }
}
