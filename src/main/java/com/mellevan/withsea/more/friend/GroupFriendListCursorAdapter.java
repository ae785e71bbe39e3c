/*
 * Binds rows of a friend cursor to checkable list rows and keeps the friend seq strings of checked
 * rows in a list shared with the caller. newView inflates the row layout, and bindView fills in
 * the picture, the display name and the last-place text. bindView also wires the checkbox so that
 * each toggle adds or removes that friend's seq. Callers read the selection through
 * resultCheckList or empty it with clearCheckList. Exceptions in either view method are logged
 * through WSUtil and swallowed.
 */
package com.mellevan.withsea.more.friend;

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

@Deprecated
public class GroupFriendListCursorAdapter  extends CursorAdapter {
    private Context ctx;
	/**
	 * Holds the caller's own list object, so checks made here are visible to whoever passed it in.
	 */
	private List<String> checkList;
	
	
	public GroupFriendListCursorAdapter(Context ctx, Cursor c, String mem_seq, List<String> checklist) {
		// The false flag turns off automatic requery for this adapter.
		super(ctx, c, false);
		this.ctx = ctx;
		checkList = checklist;
	}
	
	 @Override
     public void bindView(View rowView, Context context, Cursor cursor) {

        try {

        	 context.getResources();
        	 StringBuffer rdate_buf = new StringBuffer();

             // Find fields to populate in inflated template
             String friendseq = cursor.getString(cursor.getColumnIndex("FRIENDSEQ"));
        	 String name = cursor.getString(cursor.getColumnIndex("NAME"));
             String nickname = cursor.getString(cursor.getColumnIndex("NICKNAME"));
             cursor.getString(cursor.getColumnIndex("PROFILEMESSAGE"));
             String lpdate = cursor.getString(cursor.getColumnIndex("LASTPLACEDATE"));
             String lp = cursor.getString(cursor.getColumnIndex("LASTPLACE"));

             
             ImageView iv = (ImageView)rowView.findViewById(R.id.profile_pic);
             TextView fseq = (TextView)rowView.findViewById(R.id.friendseq);
             TextView rname = (TextView)rowView.findViewById(R.id.rowName);
             TextView rdate = (TextView)rowView.findViewById(R.id.rowDateStr);
             LinearLayout checkLayout = (LinearLayout)rowView.findViewById(R.id.check_layout);
             CheckBox check = (CheckBox)rowView.findViewById(R.id.check);
             
             

             // Populate fields with extracted properties
             fseq.setTag(friendseq);
             iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
             iv.setImageBitmap(FriendModel.getProfilePic(friendseq));

             // A null or empty nickname falls back to the name.
             if (nickname == null || nickname.isEmpty()) {
            	 nickname = name;
             }
             
             rname.setText(nickname);
             
             // The place text shows only when it is non-empty and not the literal string "null";
             // for example, place "Busan" with a date gives "Busan(" plus the formatted date plus
             // ")", and a date with no place shows nothing.
             if (lp != null && !lp.isEmpty() && !lp.equals("null")) {
                 rdate_buf.append(lp);
             
	             if (lpdate != null && !lpdate.isEmpty()) {
	            	 rdate_buf.append("(");
	            	 rdate_buf.append(WSUtil.getDateStr(lpdate));
	            	 rdate_buf.append(")");
	             }
	             
	             rdate.setText(rdate_buf.toString());
             } else {
            	 rdate.setText("");
             }

             // The tag carries the friend seq so the click listener knows which friend was
             // toggled.
             check.setTag(friendseq);
             check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					 // When onClick runs, isChecked already holds the new state, so checked means
					 // add and unchecked means remove.
					 if (cb.isChecked()) {
						 checkList.add(cb.getTag().toString());
					 } else {
						 checkList.remove(cb.getTag().toString());						 
					 }					
				}
			});
             
            checkLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Forwarding with performClick toggles the box and runs its listener, so
					// tapping anywhere in the row keeps the list in step.
					CheckBox cb = (CheckBox) v.findViewById(R.id.check);
					cb.performClick();
				}				
			});
             
			 // Recycled rows keep their previous check state, so the box is reset from the list on
			 // every bind.
			 if (checkList.contains(check.getTag())) {
				 check.setChecked(true);
			 } else {
				 check.setChecked(false);				 
			 }
			 
         } catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		 }
     }

     @Override
     public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// Stays null if inflation throws.
    	View v = null;
    	 
    	try {
 	         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	         v = inflater.inflate(R.layout.more_friend_manage_group_manage_friend_list_row , parent, false);
 	        
			 
		} catch (Exception ee) {
			WSUtil.saveExceptionInfo(new WSException(ee));
		}
     	return v;
     }
     
     
     /**
      * Returns the live list rather than a snapshot.
      */
     public List<String> resultCheckList() {
    	 return checkList;
     }


     /**
      * Because the list is shared, this also empties the caller's list.
      */
     public void clearCheckList() {
	    checkList.clear();
     }


}
