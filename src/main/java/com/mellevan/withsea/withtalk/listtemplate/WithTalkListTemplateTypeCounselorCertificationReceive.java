/*
 * Binds a received counselor certification request row, which the factory creates for type 13.
 * make sets up, in order: the body with its link text underlined, a button that opens the
 * certification screen for the sender, the send time, the read count and the sender's picture and
 * name. It then compares the row with its neighbours through isGrouping to hide repeated name,
 * picture and time. Both inner click listeners read the ctx and wtm fields captured at
 * construction.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.partner.PartnerCounselorCertificationActivity;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.ArrayList;

/**
 * 친구 인증요청 메시지 수신 템플릿(실명인증 요청 메시지)   key 13
 *
 */
public class WithTalkListTemplateTypeCounselorCertificationReceive extends WithTalkListTemplate {
	
	private WithTalkModel wtm;
	private View convertView;
	private Context ctx;
	private TextView shareBtn;
	private WSSConnection mConnection;
	
	public WithTalkListTemplateTypeCounselorCertificationReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
		this.mConnection = mConnection;
	}

	public void make(ArrayList<WithTalkModel> items, int position) throws WSException{
		WithTalkDateView date = (WithTalkDateView) convertView.findViewById(R.id.rowDate);
		TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
		TextView msgStatus = (TextView) convertView.findViewById(R.id.msgStatus);
		
		//정보수정 문구 underline
		String sBody = wtm.getMSGBODY();
		String link = ctx.getString(R.string.msg_partner_counselor_add_detail);

		// Only a link found after the first character is restyled; a body that starts with the
		// link text (idx 0) or lacks it (-1) is shown unchanged. For example, "abcLINK" becomes
		// "abc<br><u><font color='blue'>LINK</font></u>".
		int idx = sBody.indexOf(link);
		if(idx > 0){
			String preStr = sBody.substring(0, idx);
			String linkStr = sBody.substring(idx);
			sBody = preStr;
			sBody += "<br>";
			sBody += "<u><font color='blue'>";
			sBody += linkStr;
			sBody += "</font></u>";
		}
		
		msg.setTag(wtm.getMSGSEQ());
		// The body is parsed as HTML, so the inserted br, u and font tags, and any markup already
		// in the body, take effect.
		msg.setText(Html.fromHtml(sBody));
	
		shareBtn = (TextView) convertView.findViewById(R.id.rowBtn);
		shareBtn.setTag(wtm.getMSGSEQ());
		shareBtn.setText(R.string.msg_partner_counselor_add_detail);
		shareBtn.setOnClickListener(new CertificationListener());
	
		date.setTimeNumber(wtm.getSENDDATE());
		date.invalidate();
		
		//count
		String sCount = wtm.getREADCOUNT();
		// A count of "0" becomes an empty string, which hides the counter; any other value is
		// shown as it is.
		sCount = sCount.equals("0")?"":sCount;
		msgStatus.setText(sCount);
		//receive msg background 
		msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
		
		date.setDir("L");
		
		//profile pic
		ImageView pic = (ImageView) convertView.findViewById(R.id.profile_pic);
		View picEmpty = convertView.findViewById(R.id.profile_pic_empty);
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pic.setOnClickListener(new PictureListener());
		pic.setTag(wtm.getSENDERSEQ());
		
		//image
		if(wtm.getFRIENDSTATUS().equals("6")){
			String unKnow = ctx.getResources().getString(R.string.label_unknown);
			TextView name = (TextView) convertView.findViewById(R.id.rowName);
			name.setText(unKnow);
			
			Bitmap randomProfile = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
			pic.setImageBitmap(Bitmap.createScaledBitmap(randomProfile, 100, 100, false));
		}else{
			pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
			
			TextView name = (TextView) convertView.findViewById(R.id.rowName);
			name.setText(wtm.getNAME());
		}
		
		//리스트 연결 판단
		if(position !=0){
			WithTalkModel wtmPrev = items.get(position-1);
			if(isGrouping(wtmPrev, wtm)){
				TextView name = (TextView) convertView.findViewById(R.id.rowName);
				//이름 감춤
				name.setVisibility(View.GONE);
				//이미지 감춤
				pic.setVisibility(View.GONE);
				//빈 자리 표시
				picEmpty.setVisibility(View.VISIBLE);
				//backgroud 변경
				msg.setBackgroundResource(R.drawable.witalk_messagebox_receive2);
			}else{
				TextView name = (TextView) convertView.findViewById(R.id.rowName);
				//이름 표시
				name.setVisibility(View.VISIBLE);
				//이미지 표시
				pic.setVisibility(View.VISIBLE);
				//빈 자리 감춤
				picEmpty.setVisibility(View.GONE);
				//backgroud 변경
				msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
				
			}
		} else {
			TextView name = (TextView) convertView.findViewById(R.id.rowName);
			//이름 표시
			name.setVisibility(View.VISIBLE);
			//이미지 표시
			pic.setVisibility(View.VISIBLE);
			//빈 자리 감춤
			picEmpty.setVisibility(View.GONE);
			//backgroud 변경
			msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
		}

		//다음것이 이어질경우 date를 감춤
		if(position < items.size()-1 ){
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
	 * Opens the certification screen with the sender sequence under the key "personalSeq".
	 */
	private class CertificationListener implements View.OnClickListener {
		
		public void onClick(View v) {
			try{
				Intent intent = new Intent(ctx, PartnerCounselorCertificationActivity.class);
				intent.putExtra("personalSeq", wtm.getSENDERSEQ());
				ctx.startActivity(intent);
			}catch(Exception e){
				// Failures are recorded through WSUtil.saveExceptionInfo rather than thrown out of
				// the click handler.
				WSUtil.saveExceptionInfo(e);
			}
		}
	}
	
	//프로파일 보기
	private class PictureListener implements View.OnClickListener {
		/**
		 * The friend sequence comes from the clicked view's tag, which make set to the sender
		 * sequence; the profile screen is opened with "isin" set to "Y".
		 */
		public void onClick(View v) {
			FriendModel fm = null;
			try{
				String friend_seq = v.getTag().toString();
				Intent intent = new Intent(ctx, FriendProfileActivity.class);
				intent.putExtra("isin", "Y");
				intent.putExtra("fseq", friend_seq);
				ctx.startActivity(intent);
			}catch(Exception e){
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
			}
		}
	}
}
