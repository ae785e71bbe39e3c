/*
 * Supplies the friend rows for the recipient menu from a list of FriendModel objects and filters
 * them by nickname, or by name when the nickname is empty, using JamoUtils matching. originalItems
 * is an unfiltered copy made in the constructor; each filter pass builds its result from it and
 * replaces the adapter's displayed contents, so getCount and getItem see only matching rows.
 * Checked state lives in each FriendModel's ISCHECKED flag, which getView reads and the check-list
 * methods write. Filtered and unfiltered lists share the same model objects, so the flags persist
 * across searches.
 */
package com.mellevan.withsea.withPOP;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class WithPOPMsgWriteMenuListArrayAdapter extends ArrayAdapter<FriendModel> implements Filterable {

    private Context ctx;
    /**
     * Row views that getView bound most recently; changeBackgroundColor colors only this row.
     */
    private CheckBox check;
    private LinearLayout checkLayout;
    private ArrayList<FriendModel> items;
    /**
     * Source for every filter pass. The adapter's own contents are cleared and refilled by
     * publishResults, so this copy is what keeps the full list.
     */
    private ArrayList<FriendModel> originalItems;
    private FriendNameFilter filter;

    public WithPOPMsgWriteMenuListArrayAdapter(Context context, ArrayList<FriendModel> items){
        super(context, R.layout.more_friend_manage_group_manage_friend_list_row, items);
        ctx = context;
        this.items = new ArrayList<FriendModel>(items);
        this.originalItems = new ArrayList<FriendModel>(items);

        makeFilter();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rv = convertView;
        try{
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row view is reused and rebound; only a missing one is inflated.
            if (rv == null){
                rv = vi.inflate(R.layout.more_friend_manage_group_manage_friend_list_row, parent, false);
            }

            StringBuffer rdate_buf = new StringBuffer();

            FriendModel fm = getItem(position);

            String friendseq = fm.getFRIENDSEQ();
            String name = fm.getNAME();
            String nickname = fm.getNICKNAME();
            String lpdate = fm.getLASTPLACEDATE();
            String lp = fm.getLASTPLACE();
            checkLayout = (LinearLayout)rv.findViewById(R.id.check_layout);
            check = (CheckBox)rv.findViewById(R.id.check);
            ImageView iv = (ImageView)rv.findViewById(R.id.profile_pic);
            TextView fseq = (TextView)rv.findViewById(R.id.friendseq);
            TextView rname = (TextView)rv.findViewById(R.id.rowName);
            TextView rdate = (TextView)rv.findViewById(R.id.rowDateStr);

            fseq.setTag(friendseq);

            // 프로필 이미지로 이미지뷰 설정
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

            // friendnick 이 없으면 friendname 을 뿌려 준다.
            if (nickname == null || nickname.isEmpty()){
                nickname = name;
            }
            rname.setText(nickname);

            // A place that is missing, empty or the literal text "null" blanks the line. Otherwise
            // "MPS" in it is shown as "Premium", and the date, if any, follows in parentheses:
            // place "MPS-2" with a date gives "Premium-2(" plus the date text plus ")".
            if (lp != null && !lp.isEmpty() && !lp.equals("null")){
                rdate_buf.append(lp.replace("MPS", "Premium"));
                if (lpdate != null && !lpdate.isEmpty()){
                    rdate_buf.append("(");
                    rdate_buf.append(WSUtil.getDateStr(lpdate));
                    rdate_buf.append(")");
                }

                rdate.setText(rdate_buf.toString());
            }
            else{
                rdate.setText("");
            }

            if (fm.getISCHECKED()){
                check.setChecked(true);
            }
            else{
                check.setChecked(false);
            }

            // The CheckBox is not clickable, so taps reach the list's item click handler, which
            // sets the checked state itself.
            check.setClickable(false);

            // 백그라운드 설정
            changeBackgroundColor();
        }catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return rv;
    }

    /**
     * Recolors after each refresh; this acts on whichever row getView bound most recently.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        changeBackgroundColor();
    }

    /**
     * Reads only displayed rows, so checked friends hidden by the search are not included.
     */
    public List<String> resultCheckList() throws WSException{
        try{
            List<String> ret = new ArrayList<String>();
            for (int i = 0, max = getCount(); i< max; i++){
                if (getItem(i).getISCHECKED()){
                    ret.add(getItem(i).getFRIENDSEQ());
                }
            }

            return ret;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void clearCheckList() throws WSException{
        try{
            for (int i = 0, max = getCount(); i < max; i++){
                getItem(i).setISCHECKED(false);
            }
        }
        catch (Exception e){
            throw new WSException(e);
        }
    }
    
    /**
     * Flags each displayed row by whether its sequence is in checkList and clears the flag on the
     * rest; hidden rows are left as they were.
     */
    public void setCheckList(List<String> checkList) throws WSException{
        try{
            for (int i = 0, max = this.getCount(); i < max; i++){
                if (checkList.contains(getItem(i).getFRIENDSEQ())){
                    getItem(i).setISCHECKED(true);
                }
                else{
                    getItem(i).setISCHECKED(false);
                }
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void changeBackgroundColor(){
        if (checkLayout != null){
            if (check.isChecked()){
                checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_sub_theme1));
            }
            else{
                checkLayout.setBackground(getContext().getResources().getDrawable(R.color.C_white));
            }
        }
    }

    private void makeFilter(){
        filter = new FriendNameFilter();
    }

    @Override
    public Filter getFilter(){
        return filter;
    }
    private class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // 입력된 문자가 있을 때
            if(constraint != null && constraint.length()!= 0) {
                ArrayList<FriendModel> filteredList = new ArrayList<FriendModel>();

                char[] filterarr = constraint.toString().toCharArray();
                // The query is passed to isFilterContain both as typed and as its jamo array, and
                // each friend's shown name is tested against it.
                char[] filterjamo = JamoUtils.getJaMoArray(filterarr);
                Character[] filterbox = ArrayUtils.toObject(filterjamo);
                Integer.getInteger(constraint.toString(), -1).intValue();

                for (int i=0; i<originalItems.size(); i++) {

                    // 데이터 가져오기
                    FriendModel fModel = originalItems.get(i);

                    String oristr = fModel.getNICKNAME();
                    if (oristr == null || oristr.isEmpty()){
                        oristr = fModel.getNAME();
                    }

                    boolean toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr);

                    // 닉네임이 입력 문자를 포함한다면 add
                    if(toAdd) {
                        filteredList.add(fModel);
                    }
                }
                result.values = filteredList;
                result.count = filteredList.size();
            }
            else{
                result.values = originalItems;
                result.count = originalItems.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread: clearing and then adding all results replaces
            // the displayed rows, and notifyDataSetChanged redraws them.
            WithPOPMsgWriteMenuListArrayAdapter.this.clear();
            WithPOPMsgWriteMenuListArrayAdapter.this.addAll((ArrayList)results.values);
            WithPOPMsgWriteMenuListArrayAdapter.this.notifyDataSetChanged();
        }
    }
}
