/*
 * Binds a left-aligned received-message row: sender name and profile picture, linked message text,
 * time, read count and bubble background. Grouping with neighbouring items hides the repeated
 * name, picture and time. Tapping the picture opens FriendProfileActivity for the sender sequence
 * stored in the picture's tag. Unlike the other templates here, make does not catch exceptions, so
 * a runtime failure reaches the caller unwrapped.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSLinkTextView;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.ArrayList;

public class WithTalkListTemplateTypePartnerFollowReceive extends WithTalkListTemplate {	
	private View convertView;
	private Context ctx;
	private WithTalkModel wtm;
	private Button rejectBtn;
	private Button acceptBtn;
	private WSSConnection mConnection;

	public WithTalkListTemplateTypePartnerFollowReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection){
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
		this.mConnection = mConnection;
	}

	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {

		WithTalkDateView date = (WithTalkDateView)convertView.findViewById(R.id.rowDate);
		WSLinkTextView msg = (WSLinkTextView)convertView.findViewById(R.id.rowMsg);
		TextView msgStatus = (TextView)convertView.findViewById(R.id.msgStatus);
		TextView name = (TextView)convertView.findViewById(R.id.rowName);
		
		msg.setTag(wtm.getMSGSEQ());
		msg.setLinkText(wtm.getMSGBODY());

		date.setTimeNumber(wtm.getSENDDATE());
		date.invalidate();
		String count = wtm.getREADCOUNT();
		count = count.equals("0") ? "" : count;
		msgStatus.setText(count);

		// left_chat is only a starting value, because the grouping block below always sets the
		// background again to left_chat or left_chat_same.
		msg.setBackgroundResource(R.drawable.left_chat);
		date.setDir("L");
		ImageView pic = (ImageView) convertView.findViewById(R.id.profile_pic);
		View picEmpty =(View) convertView.findViewById(R.id.profile_pic_empty);

		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pic.setOnClickListener(new PictureListener());
		// PictureListener reads this tag on click, so it has to be set on every bind to match the
		// message now shown in the recycled view.
		pic.setTag(wtm.getSENDERSEQ());

		// 리스트 화면에서  친구 상태값이 6일 때
		if(wtm.getFRIENDSTATUS().equals("6")){
			// 랜덤 사진 넣기
			String unKnow = ctx.getResources().getString(R.string.label_unknown);
			name.setText(unKnow);
			// Unknown senders get a random picture chosen by sender sequence, scaled to a fixed
			// 100x100 pixels without filtering; known senders use the stored profile picture at
			// its own size.
			Bitmap profileBitMap = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
			pic.setImageBitmap(Bitmap.createScaledBitmap(profileBitMap, 100, 100, false));
		}else{
			pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
			name.setText(wtm.getNAME());
		}
		
		
		
		// A message grouped with the previous one hides the name and picture and shows the empty
		// placeholder, which keeps the bubble lined up with the first message of the group;
		// position 0 always shows name and picture.
		if(position!=0){
			WithTalkModel wtmPrev = items.get(position-1);
			if(isGrouping(wtmPrev, wtm)){
				name.setVisibility(View.GONE);
				pic.setVisibility(View.GONE);
				picEmpty.setVisibility(View.VISIBLE);
				msg.setBackgroundResource(R.drawable.left_chat_same);
			}else{
				name.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				picEmpty.setVisibility(View.GONE);
				msg.setBackgroundResource(R.drawable.left_chat);	
			}
		}else{
			name.setVisibility(View.VISIBLE);
			pic.setVisibility(View.VISIBLE);
			picEmpty.setVisibility(View.GONE);
			msg.setBackgroundResource(R.drawable.left_chat);
		}

		// Only the last message of a group shows the time, and the final item in the list always
		// shows it.
		if(position < items.size()-1){
			WithTalkModel wtmNext = items.get(position+1);
			if(isGrouping(wtmNext, wtm)){
				date.setVisibility(View.GONE);
			}else{
				date.setVisibility(View.VISIBLE);
			}
		}else{
			date.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the tapped view's tag into the fseq extra and starts the profile screen with isin set
	 * to Y. A failure is saved through WSUtil.saveExceptionInfo rather than thrown, because
	 * onClick cannot throw checked exceptions.
	 */
	private class PictureListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FriendModel fm = null;
			try{

				String friend_seq = v.getTag().toString();
				Intent intent = new Intent(ctx, FriendProfileActivity.class);
				intent.putExtra("fseq", friend_seq);
				intent.putExtra("isin", "Y");
				ctx.startActivity(intent);
				
			}catch(Exception e){
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
			}

		}
	}
}
