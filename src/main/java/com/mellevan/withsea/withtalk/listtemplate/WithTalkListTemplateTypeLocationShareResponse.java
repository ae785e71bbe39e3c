/*
 * Binds a location-share message row drawn on the left without any button or broadcast receiver.
 * The text comes from the sender's stored location-share confirm code: "03" and "04" select fixed
 * strings, and any other code shows the message body. The date gets a place prefix, and the read
 * count, sender name, picture and grouping are set row by row. The only listener opens the
 * sender's profile.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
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
import java.util.List;

/**
 * 위톡 보낸 위치 공유.
 */
public class WithTalkListTemplateTypeLocationShareResponse extends WithTalkListTemplate{
	
	/**
	 * Private Class Variables
	 **************************************************************************************************************************/
	private List<BroadcastReceiver> receiverBox = new ArrayList<>();
	private Context ctx;
	/**
	 * Message shown by this row; the picture listener reads nothing from it but the tag set in
	 * make.
	 */
	private WithTalkModel wtm;
	private View convertView;
	
	/*
	 * 연결 객체 
	 */
	private WSSConnection mConnection;
	
	/**************************************************************************************************************************/
	public WithTalkListTemplateTypeLocationShareResponse(Context ctx, WithTalkModel wtm, View convertView,WSSConnection mConnection){
		
		this.ctx 					= ctx;
		this.wtm 					= wtm;
		this.convertView 			= convertView;
		this.mConnection            = mConnection;
	}

	/**************************************************************************************************************************/
	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		
		try{
			
			WithTalkDateView date 			= (WithTalkDateView)convertView.findViewById(R.id.rowDate);
			WSLinkTextView msg 				= (WSLinkTextView)convertView.findViewById(R.id.rowMsg);
			TextView msgStatus				= (TextView)this.convertView.findViewById(R.id.msgStatus);
			TextView name 					= (TextView)this.convertView.findViewById(R.id.rowName);
			
			
			msg.setTag(wtm.getMSGSEQ());

			//친구위치 요청 응답.
			if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("03")){
				msg.setLinkText(ctx.getResources().getString(R.string.msg_friend_location_confirm));
			}

			//친구위치 실시간 공유 해지
			else if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("04")){
				msg.setLinkText(ctx.getResources().getString(R.string.msg_friend_location_cancel_witalk));
			}
			else {
				msg.setLinkText(wtm.getMSGBODY());
			}

			// The head becomes "place / " unless the place is empty or the sender is unknown;
			// place "X" yields "X / " before the time.
			String place =wtm.getSENDPLACE();

			if( place.isEmpty() || wtm.getFRIENDSTATUS().equals("6") )
				date.setHead("");
			else
				date.setHead(place + " / ");

			date.setTimeNumber(wtm.getSENDDATE());
			date.invalidate();
			
			// A count of "0" is shown as an empty status, other counts as they are.
			String count = wtm.getREADCOUNT();
            
            if (count.equals("0"))
            	count = "";
            
            msgStatus.setText(count);
			msg.setBackgroundResource(R.drawable.left_chat);
			date.setDir("L");
			
			ImageView pic 					= (ImageView)convertView.findViewById(R.id.profile_pic);
			View picEmpty					= (View)convertView.findViewById(R.id.profile_pic_empty);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setOnClickListener(new pictureListener());
			pic.setTag(wtm.getSENDERSEQ());
			
			// Unknown senders (FRIENDSTATUS "6") get the unknown label and a random 100x100
			// picture per sender seq; others use the stored name and profile picture.
			if (wtm.getFRIENDSTATUS().equals("6")) {
				//친구가 아니면 알수 없는사람 처리
				String unKnow = ctx.getResources().getString(R.string.label_unknown);
				name.setText(unKnow);
				
				Bitmap unknowPic = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
				pic.setImageBitmap(Bitmap.createScaledBitmap(unknowPic, 100, 100, false));
			} else {
				//친구인 사람이면...
				pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
				name.setText(wtm.getNAME());
			}
				
			// Grouping with the previous row hides the name and picture and switches to the
			// follow-on bubble; every branch sets all four views because the row view is reused.
			if(position != 0){
				
				WithTalkModel wtmPrev = items.get(position - 1);
				if( isGrouping(wtmPrev, wtm) ) {
					name.setVisibility(View.GONE);
					pic.setVisibility(View.GONE);
					picEmpty.setVisibility(View.VISIBLE);
					msg.setBackgroundResource(R.drawable.left_chat_same);
					
				} else {
					name.setVisibility(View.VISIBLE);
					pic.setVisibility(View.VISIBLE);
					picEmpty.setVisibility(View.GONE);
					msg.setBackgroundResource(R.drawable.left_chat);
					
				}

			} else {
				//리스트 첫줄은 다 있다.
				name.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				picEmpty.setVisibility(View.GONE);
				msg.setBackgroundResource(R.drawable.left_chat);
			}
			
			
			//현재 날짜및 다음 데이터에 시간이 뜨는 경우
			if(position < items.size()-1){
				
				WithTalkModel wtmNext = items.get(position + 1);
				if( isGrouping(wtmNext, wtm) ) {
					date.setVisibility(View.GONE);
				} else {
					date.setVisibility(View.VISIBLE);
				}
				
			} else {
				date.setVisibility(View.VISIBLE);
			}

		}
		catch (Exception e) {
			// Failures are rethrown with this row's message attached.
			throw new WSException(e).setExceptionData(wtm);
		}
	}


	/**
	 * 친구 프로필 Click 이벤트 리스너.
	 */
	private class pictureListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			FriendModel fm = null;

			try {

				//친구 고유 키 획득.
				String friend_seq = v.getTag().toString();

				//친구 프로필 화면 이동.
				Intent intent = new Intent(ctx, FriendProfileActivity.class);
				intent.putExtra("isin", "Y");
				intent.putExtra("fseq", friend_seq);
				ctx.startActivity(intent);

			} catch (Exception e) {

				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
			}
		}
	}

}
