/*
 * Binds partner search results and lets the user follow one through a confirmation dialog. getView
 * shows each result's picture and nickname, and shows the add button only for partners not in
 * alreadyFllowingList, which the owning activity sets and later extends. Confirming the dialog
 * stores the partner locally, broadcasts the follow intent with its friend sequence, then calls
 * the AddPartnerClickEvent callback given to the constructor.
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

public class PartnerSearchArrayAdapter extends FriendNameFilterableArrayAdapter {
    private int layout;
    private ArrayList<FriendModel> alreadyFllowingList;
    private Context ctx;
    private AddPartnerClickEvent evt;

    public PartnerSearchArrayAdapter(Context context, ArrayList<FriendModel> items, int layout, AddPartnerClickEvent evt) {
        super(context, items, layout);
        this.layout = layout;
        this.ctx =context;
        this.evt =evt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(convertView == null) {
                convertView = vi.inflate(layout, parent, false);
            }

            FriendModel fm = getItem(position);

            ImageView iv = (ImageView)convertView.findViewById(R.id.profile_pic);
            TextView rname = (TextView)convertView.findViewById(R.id.rowName);

            TextView addBtn =(TextView)convertView.findViewById(R.id.confrimBtn);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getPartnerProfilePic(fm.getFRIENDSEQ()));
            rname.setText(fm.getNICKNAME());

            // A new listener is attached on every bind, so a recycled row's button always acts on
            // the item now shown.
            addBtn.setOnClickListener(new OnAddFriendClickListener(fm));

            // Both branches set visibility because a recycled row keeps whatever the previous item
            // left. With a null list, every add button is shown.
            if(alreadyFllowingList != null && alreadyFllowingList.contains(fm)){
                addBtn.setVisibility(View.GONE);
            }else{
                addBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    /**
     * Returns the list object itself, not a copy, so callers that add to it change what getView
     * checks.
     */
    public ArrayList<FriendModel> getAlreadyFllowingList() {
        return alreadyFllowingList;
    }

    public void setAlreadyFllowingList(ArrayList<FriendModel> alreadyFllowingList) {
        this.alreadyFllowingList = alreadyFllowingList;
    }

    private class OnAddFriendClickListener implements View.OnClickListener{
        FriendModel fm = null;
        public OnAddFriendClickListener(FriendModel fm){
            this.fm = fm;
        }
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.confirm_view, null);

            TextView alertTitle = (TextView) view.findViewById(R.id.alertTitle);
            alertTitle.setText(R.string.label_partner);

            TextView alertContent = (TextView) view.findViewById(R.id.alertContent);
            // The "#name" placeholder in the message template is replaced with the partner's name.
            alertContent.setText(ctx.getString(R.string.msg_question_follow).replace("#name", fm.getNAME()));

            alert.setView(view);
            alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The partner is stored before the broadcast, so the receiver in
                        // PartnerSearchActivity, which looks the partner up by sequence, runs
                        // after the store.
                        FriendModel.inputFriend(fm);

                        Intent itnt = new Intent("com.mellevan.PARTNER_FOLLOW_INTENT");
                        itnt.putExtra("personalSeq", fm.getFRIENDSEQ());

                        LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
                        // When evt is null, only the store and the broadcast happen.
                        if(evt !=null){evt.doEvt(fm);}
                    } catch (Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            // Cancel has no listener, so it only closes the dialog. The shown dialog is then
            // passed to the helper that styles its buttons.
            alert.setNegativeButton(R.string.label_confirm_cancel, null);
            AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
        }
    }
    /**
     * Lets the activity react once for each confirmed follow, receiving the followed partner.
     */
    public interface AddPartnerClickEvent{
        void doEvt(FriendModel fm);
    }
}
