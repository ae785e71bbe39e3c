/*
 * Binds friend rows from a Cursor, reading the columns FRIENDSEQ, NAME, NICKNAME, LASTPLACEDATE
 * and LASTPLACE by name. Checked state is kept in an external list of friend sequences rather than
 * in the rows. setCheckList hands in that list; checkbox taps then add or remove sequences in it
 * directly, and resultCheckList returns the same list object.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

public class WithPOPMsgWriteMenuListCursorAdapter extends CursorAdapter {

    private Context ctx;
    /**
     * Caller-owned list, stored by reference; it is null until setCheckList is called, and while
     * it is null, rows bind unchecked.
     */
    private List<String> checkList;

    public WithPOPMsgWriteMenuListCursorAdapter(Context context, Cursor c){
        // Passing false disables automatic requery when the cursor's content changes.
        super(context, c, false);
        ctx = context;
    }

    @Override
    public void bindView(View rv, Context context, Cursor c) {
        try{
            StringBuffer rdate_buf = new StringBuffer();

            String friendseq = c.getString(c.getColumnIndex("FRIENDSEQ"));
            String name = c.getString(c.getColumnIndex("NAME"));
            String nickname = c.getString(c.getColumnIndex("NICKNAME"));
            String lpdate = c.getString(c.getColumnIndex("LASTPLACEDATE"));
            String lp = c.getString(c.getColumnIndex("LASTPLACE"));
            ImageView iv = (ImageView) rv.findViewById(R.id.profile_pic);
            TextView fseq = (TextView)rv.findViewById(R.id.friendseq);
            TextView rname = (TextView)rv.findViewById(R.id.rowName);
            TextView rdate = (TextView)rv.findViewById(R.id.rowDateStr);
            LinearLayout checkLayout = (LinearLayout)rv.findViewById(R.id.check_layout);
            CheckBox check = (CheckBox)rv.findViewById(R.id.check);

            fseq.setTag(friendseq);

            // 프로필 이미지로 이미지뷰 설정
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

            // friendnick 이 없으면 friendname 을 뿌려 준다.
            if (nickname == null || nickname.isEmpty()){
                nickname = name;
            }
            rname.setText(nickname);

            if (lp != null && !lp.isEmpty() && !lp.equals("null")){
                rdate_buf.append(lp);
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

            // The tag holds this row's sequence. The listener is attached again on every bind of a
            // recycled view, so it reads the current row rather than a captured one.
            check.setTag(friendseq);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked
                    // gives the new state.
                    if (cb.isChecked()){
                        checkList.add(cb.getTag().toString());
                    }
                    else{
                        checkList.remove(cb.getTag().toString());
                    }
                }
            });

            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v.findViewById(R.id.check);
                    // performClick toggles the CheckBox and fires its listener, so a tap anywhere
                    // on the row acts like a tap on the box.
                    cb.performClick();
                }
            });

            // State is restored from the list on each bind because views are recycled across rows.
            if (checkList != null && checkList.contains(check.getTag())){
                check.setChecked(true);
            }
            else{
                check.setChecked(false);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup vg) {
        View v = null;
        try{
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.more_friend_manage_group_manage_friend_list_row, vg, false);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return v;
    }

    public List<String> resultCheckList() throws WSException{
        try{
            // Returns the stored list itself, not a copy.
            return checkList;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void clearCheckList() throws WSException{
        try{
            checkList.clear();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void setCheckList(List<String> checkList) throws WSException{
        try{
            this.checkList = checkList;
        }catch (Exception e){
            throw new WSException(e);
        }
    }
}
