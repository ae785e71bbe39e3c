/*
 * Binds an ordinary received text row. make sets the body as link text, the time, read count,
 * sender name and picture, and the sea indicator. isGrouping against neighbouring items collapses
 * repeated headers and dates. Bubble drawable and top padding depend on grouping, and the bubble
 * goes through SailingManager.setChatBubble with the send place. When isPartner is set, the body
 * is shown through WSUtil.clearCodeString, and a marker in the raw body reveals a counsel-end line
 * with the send time.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.common.WSLinkTextView;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.ArrayList;

/**
 * 위톡 받은 메세지.
 */
public class WithTalkListTemplateTypeNormalReceive extends WithTalkListTemplate {

	/**
	 * Private Class Variables
	 **************************************************************************************************************************/
	private Context ctx;
	private WithTalkModel wtm;
	private View convertView;
	/**
	 * Given by the constructor caller; enables the cleaned body text and the counsel-end check at
	 * the end of make.
	 */
	private boolean isPartner;

	/*
	 * 연결 객체 
	 */
	private WSSConnection mConnection;
	/**************************************************************************************************************************/
	public WithTalkListTemplateTypeNormalReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection, boolean isPartner){

		this.ctx 					= ctx;
		this.wtm 					= wtm;
		this.convertView 			= convertView;
		this.mConnection            = mConnection;
		this.isPartner              = isPartner;
	}

	/**************************************************************************************************************************/
	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {

		try{

			WSLinkTextView msg 		= (WSLinkTextView)convertView.findViewById(R.id.rowMsg);
			TextView msgStatus 	    = (TextView)this.convertView.findViewById(R.id.msgStatus);
			WithTalkDateView date 			= (WithTalkDateView)convertView.findViewById(R.id.rowDate);

			msg.setTag(wtm.getMSGSEQ());
			// The raw body is shown here; for partners it is replaced further down.
			msg.setLinkText(wtm.getMSGBODY());
			
			date.setTimeNumber(wtm.getSENDDATE());
			date.invalidate();
			
			String count = wtm.getREADCOUNT();
            
            // A read count of "0" is blanked; a null count makes equals throw into the WSException
            // path.
            if (count.equals("0"))
            	count = "";
            
            msgStatus.setText(count);
			msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
			date.setDir("L");
			
			ImageView pic 					= (ImageView)convertView.findViewById(R.id.profile_pic);
			View picEmpty					= (View)convertView.findViewById(R.id.profile_pic_empty);
			
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener reads the sender sequence from the tag only at click time, so setting
			// the tag just after attaching it is enough.
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendModel fm = null;
					try {
						
						String friend_seq = v.getTag().toString();

						Intent intent = new Intent(ctx, FriendProfileActivity.class);
						intent.putExtra("fseq", friend_seq);
						intent.putExtra("isin", "Y");
						ctx.startActivity(intent);
						
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
					}
				}
			});
			
			pic.setTag(wtm.getSENDERSEQ());
			TextView name 					= (TextView)this.convertView.findViewById(R.id.rowName);
			
			// Status "6" shows the unknown label and a random picture for the sender sequence,
			// scaled to 100 by 100 pixels; other statuses use the stored profile picture and
			// message name.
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
				

			// Shown first so that only a send place equal to "SHORE", ignoring case, hides the sea
			// indicator.
			convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
			if( "SHORE".equalsIgnoreCase(wtm.getSENDPLACE()) ) {
				// 육상에서 보낸 메시지는 해상 표시를 숨김.
				convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
			}


			// After the first row, isGrouping on the previous item picks the layout. Grouped rows
			// hide name and picture and get zero top padding with the second bubble. Ungrouped
			// rows get witalk_top_pad and the normal bubble. Padding is set in every branch, so
			// the view's earlier padding never carries over.
			if(position != 0){
				
				WithTalkModel wtmPrev = items.get(position - 1);
				if( isGrouping(wtmPrev, wtm) ) {
					name.setVisibility(View.GONE);
					pic.setVisibility(View.GONE);
					picEmpty.setVisibility(View.VISIBLE);
					
					View msgView = convertView.findViewById(R.id.talkmsg);
					// Zero top padding keeps a grouped message close to the one before it; left,
					// right and bottom padding are kept.
					msgView.setPadding(msgView.getPaddingLeft(), 0, msgView.getPaddingRight(),msgView.getPaddingBottom());
					SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive2);
					
				} else {
					name.setVisibility(View.VISIBLE);
					pic.setVisibility(View.VISIBLE);
					picEmpty.setVisibility(View.GONE);
					View msgView = convertView.findViewById(R.id.talkmsg);
					msgView.setPadding(msgView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), msgView.getPaddingRight(),msgView.getPaddingBottom());
					SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive);
				}

			} else {
				//리스트 첫줄은 다 있다.
				name.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				picEmpty.setVisibility(View.GONE);
				View msgView = convertView.findViewById(R.id.talkmsg);
				msgView.setPadding(msgView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), msgView.getPaddingRight(),msgView.getPaddingBottom());
				SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive);
			}


			//현재 날짜및 다음 데이터에 시간이 뜨는 경우
			if(position < items.size()-1){
				
				// The date shows only on the last message of a group: with five items, position 3
				// hides its date if item 4 groups with it, and position 4 always shows it.
				WithTalkModel wtmNext = items.get(position + 1);
				if( isGrouping(wtmNext, wtm) ) {
					date.setVisibility(View.GONE);
				} else {
					date.setVisibility(View.VISIBLE);
				}
				
			} else {
				date.setVisibility(View.VISIBLE);
			}

			// 상담종료 처리
			TextView counselEnd = (TextView)convertView.findViewById(R.id.counsel_end);
			View counselEndLayout = convertView.findViewById(R.id.counsel_end_layout);
			// The counsel-end line is hidden on every bind and shown again only by the partner
			// check below.
			counselEndLayout.setVisibility(View.GONE);
			if(isPartner){
				// For partners, the link text set earlier is replaced with the body after
				// WSUtil.clearCodeString.
				msg.setText(WSUtil.clearCodeString(wtm.getMSGBODY()));
				// The check runs on the raw body, not the cleaned text. On a match, the line shows
				// the completion message followed by the time from WSUtil.getBySecondFromDateStr
				// in the form " (time )".
				if(wtm.getMSGBODY().contains("(*1C2L3O4S5E+)")){
					String completeDate = WSUtil.getBySecondFromDateStr(wtm.getSENDDATE());
					counselEnd.setText(ctx.getString(R.string.msg_call_complete_alarm) + " (" + completeDate + " )");
					counselEndLayout.setVisibility(View.VISIBLE);
				}
			}

		}
		catch (Exception e) {
			// Any failure while binding is rethrown as a WSException carrying the message model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}

}
