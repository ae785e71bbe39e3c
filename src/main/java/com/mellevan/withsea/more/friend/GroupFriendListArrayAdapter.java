/*
 * Shows friends as checkable rows for choosing group members. The check state lives on each
 * FriendModel's ISCHECKED flag, and the row's CheckBox only mirrors it. setCheckList and
 * clearCheckList edit those flags, and resultCheckList collects the friend sequences that are
 * checked. changeBackgroundColor tints the check area to match the box.
 */
package com.mellevan.withsea.more.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupFriendListArrayAdapter extends ArrayAdapter<FriendModel> {

    private Context ctx;
    /**
     * These point at the views of the row bound most recently, so changeBackgroundColor acts on
     * that row only.
     */
    private LinearLayout checkLayout;
    private CheckBox check;

    public GroupFriendListArrayAdapter(Context context, ArrayList<FriendModel> items) {
        super(context, R.layout.more_friend_manage_group_manage_friend_list_row, items);
        this.ctx = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = vi.inflate(
                        R.layout.more_friend_manage_group_manage_friend_list_row, parent,
                        false);
            }

            StringBuffer rdate_buf = new StringBuffer();

            FriendModel fm = getItem(position);
            String friendseq = fm.getFRIENDSEQ();
            String name = fm.getNAME();
            String nickname = fm.getNICKNAME();
            String lpdate = fm.getLASTPLACEDATE();
            String lp = fm.getLASTPLACE();

            checkLayout = (LinearLayout)convertView.findViewById(R.id.check_layout);
            check = (CheckBox)convertView.findViewById(R.id.check);
            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
            TextView fseq = (TextView) convertView.findViewById(R.id.friendseq);
            TextView rname = (TextView) convertView.findViewById(R.id.rowName);
            TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);

            // The friend sequence is kept as the tag of the friendseq view so it can be read back
            // from the row.
            fseq.setTag(friendseq);

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

            // Falls back to the real name when no nickname is set, null or empty.
            if(nickname == null || nickname.isEmpty()) {
                nickname = name;
            }

            rname.setText(nickname);

            // The literal text "null" counts as no place. Example: place "X" with a date shows
            // "X(formatted date)", and a place without a date shows just "X".
            if(lp == null || lp.isEmpty() || lp.equals("null")){
                rdate.setText("");
            }else{
                rdate_buf.append(lp);

                if(lpdate != null && !lpdate.isEmpty()){
                    rdate_buf.append("(");
                    rdate_buf.append(WSUtil.getSystemDateStr(lpdate));
                    rdate_buf.append(")");
                }
                rdate.setText(rdate_buf.toString());
            }

            if(fm.getISCHECKED()){
                check.setChecked(true);
            }else {
                check.setChecked(false);
            }
            // The box is not clickable, so its state changes only through ISCHECKED and a rebind.
            check.setClickable(false);
            // Must come after setChecked, since the tint is chosen from the box's current state.
            changeBackgroundColor();
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    /**
     * Recolors after every data change as well, using whichever row views were bound last.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        changeBackgroundColor();
    }

    /**
     * Sequences come back in adapter order. The result is an empty list when nothing is checked.
     */
    public List<String> resultCheckList() throws WSException {
        try{
            List<String> ret = new ArrayList<String>();
            for(int idx = 0; idx < getCount(); idx++){
                if(getItem(idx).getISCHECKED()){
                    ret.add(getItem(idx).getFRIENDSEQ());
                }
            }
            return ret;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Only resets the flags; rows show the change after notifyDataSetChanged.
     */
    public void clearCheckList()throws WSException {
        try{
            for(int idx = 0; idx < this.getCount(); idx++){
                getItem(idx).setISCHECKED(false);
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * A null list is ignored. Flags are only ever set to true, so earlier checks remain unless
     * clearCheckList runs first.
     */
    public void setCheckList(List<String> checkList)throws WSException{
        if(checkList == null) return;
        try{
            for(int idx = 0; idx < getCount(); idx++){
               if(checkList.contains(getItem(idx).getFRIENDSEQ())){
                   getItem(idx).setISCHECKED(true);
               }
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void changeBackgroundColor(){
        // Both views are still null until getView has bound at least one row.
        if(checkLayout != null) {
            if (check.isChecked()) {
                checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_sub_theme1));
            } else {
                checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_white));
            }
        }
    }
}
