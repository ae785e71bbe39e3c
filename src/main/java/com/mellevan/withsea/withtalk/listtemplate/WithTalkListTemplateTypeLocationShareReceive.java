/*
 * Binds one received location-share chat row. It sets the message text, date, read count, sender
 * name and picture, and picks the button label from the sender's stored location-share confirm
 * code. It hides the name, picture and date when neighbouring rows group with this one. Clicking
 * the button while the code is "01" shows a confirm dialog, and its Yes sets "02" and queues a
 * request worker on the shared connection. Two local broadcast receivers, matched by room, relabel
 * and lock the button later. The button's keyed tag lets a rebind of the same view release the
 * receivers of the template that bound it before.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSLinkTextView;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.friend.serviceworker.FriendLocationShareCancelWorker;
import com.mellevan.withsea.friend.serviceworker.FriendLocationShareRequestWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 위톡 받은 위치 공유.
 */
public class WithTalkListTemplateTypeLocationShareReceive extends WithTalkListTemplate{

	/**
	 * Private Class Variables
	 **************************************************************************************************************************/
	private Context ctx;
	/**
	 * Message shown by this row; the receivers and dialog listeners read its SENDERSEQ and ROOMSEQ
	 * when they fire, long after make returns.
	 */
	private WithTalkModel wtm;
	/**
	 * Row view that may be reused for other positions, so make resets every visibility it touches
	 * instead of relying on layout defaults.
	 */
	private View convertView;
	/**
	 * Assigned in make; the receivers and dialog listeners write its text and clickability, so
	 * they assume make has run first.
	 */
	private TextView shareBtn;
	/**
	 * Receivers this instance has registered with LocalBroadcastManager; unregistReceivers empties
	 * it.
	 */
	private List<BroadcastReceiver> receiverBox = new ArrayList<>();
	
	/*
	 * 연결 객체
	 */
	private WSSConnection mConnection;

	/**************************************************************************************************************************/
	public WithTalkListTemplateTypeLocationShareReceive(Context ctx, WithTalkModel wtm, View convertView,WSSConnection mConnection){

		this.ctx 					= ctx;
		this.wtm 					= wtm;
		this.convertView 			= convertView;
		this.mConnection            = mConnection;
	}

	/**************************************************************************************************************************/
	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {

		// Each call to make releases the receivers left by the previous bind of this row view and
		// registers two receivers with LocalBroadcastManager, kept in receiverBox.
		try{

			WithTalkDateView date 			= (WithTalkDateView)convertView.findViewById(R.id.rowDate);
			WSLinkTextView msg 				= (WSLinkTextView)convertView.findViewById(R.id.rowMsg);
			TextView msgStatus				= (TextView)this.convertView.findViewById(R.id.msgStatus);
			TextView name 					= (TextView)this.convertView.findViewById(R.id.rowName);
			shareBtn                        = (TextView)convertView.findViewById(R.id.rowBtn);

			shareBtn.setTag(wtm.getMSGSEQ());

			msg.setTag(wtm.getMSGSEQ());
			msg.setLinkText(ctx.getResources().getString(R.string.msg_friend_location_request_witalk));

			date.setTimeNumber(wtm.getSENDDATE());
			date.invalidate();

			//////////////////////////////////////////////////////////////////////////////
			// 버튼 상태 설정.
			//////////////////////////////////////////////////////////////////////////////
			if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("02")){
				shareBtn.setText(R.string.msg_friend_location_confirm_request);
			}
			else if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("03")){
				shareBtn.setText(R.string.msg_friend_location_confirm);
			}
			else if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("04")){
				shareBtn.setText(R.string.msg_friend_location_cancel_witalk);
			}
			else {
				shareBtn.setText(R.string.label_accept);
			}

			// A count of "0" is shown as an empty status, so "2" displays as 2 and "0" as nothing.
			String count 					= wtm.getREADCOUNT();

            if (count.equals("0"))
            	count = "";

            msgStatus.setText(count);
			msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
			date.setDir("L");

			ImageView pic 					= (ImageView)convertView.findViewById(R.id.profile_pic);
			View picEmpty					= (View)convertView.findViewById(R.id.profile_pic_empty);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setOnClickListener(new pictureListener());
			pic.setTag(wtm.getSENDERSEQ());

			// For FRIENDSTATUS "6" the sender shows as the unknown label with a random picture for
			// that sender seq, scaled to 100x100 without filtering; otherwise the stored name and
			// profile picture are used.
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



			// Reset to VISIBLE first so a reused view does not keep GONE from an earlier shore
			// row; calling equalsIgnoreCase on the constant also tolerates a null place.
			convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
			if( "SHORE".equalsIgnoreCase(wtm.getSENDPLACE()) ) {
				// 육상에서 보낸 메시지는 해상 표시를 숨김.
				convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
			}


			// When isGrouping links this row to the previous one, name and picture are hidden and
			// the empty placeholder is shown with the follow-on bubble; every branch sets all four
			// views because the view is reused.
			if(position != 0){

				WithTalkModel wtmPrev = items.get(position - 1);
				if( isGrouping(wtmPrev, wtm) ) {
					name.setVisibility(View.GONE);
					pic.setVisibility(View.GONE);
					picEmpty.setVisibility(View.VISIBLE);
					msg.setBackgroundResource(R.drawable.witalk_messagebox_receive2);

				} else {
					name.setVisibility(View.VISIBLE);
					pic.setVisibility(View.VISIBLE);
					picEmpty.setVisibility(View.GONE);
					msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);

				}

			} else {
				//리스트 첫줄은 다 있다.
				name.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				picEmpty.setVisibility(View.GONE);
				msg.setBackgroundResource(R.drawable.witalk_messagebox_receive);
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

			/**
			 * 리스너 처리.
			 */
			shareBtn.setTag(position);
			shareBtn.setOnClickListener(new shareBtnListener());

			/**
			 * 리시버 등록.
			 */
			registReceiver();
		}
		catch (Exception e) {
			// Any failure, including runtime errors from the model lookups, is rethrown with this
			// row's message attached.
			throw new WSException(e).setExceptionData(wtm);
		}
	}

	/******************************************************************************************************/
	/**
	 * 리시버 등록.
	 * @throws WSException
	 */
	private void registReceiver() throws WSException {

		try{

			//이전 바인딩의 리시버 해제.
			Object prev = shareBtn.getTag(R.id.rowBtn);
			if (prev instanceof WithTalkListTemplateTypeLocationShareReceive)
				((WithTalkListTemplateTypeLocationShareReceive) prev).unregistReceivers();
			unregistReceivers();
			shareBtn.setTag(R.id.rowBtn, this);

			//위치 공유 허용 및 취소 브로드 캐스트
			registWSReceiver(LocationShareReceiver, new IntentFilter("com.mellevan.LOCATION_SHARE_FRIEND_INTENT"));
			registWSReceiver(LocationShareCalcenReceiver, new IntentFilter("com.mellevan.LOCATION_SHARE_FRIEND_CANCEL_INTENT"));
		}
		catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 리시버 해제.
	 */
	private void unregistReceivers() {

		// Clearing the box afterwards makes a second call do nothing.
		LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(ctx);
		for (BroadcastReceiver br : receiverBox) {
			lbcm.unregisterReceiver(br);
		}
		receiverBox.clear();
	}

	/******************************************************************************************************/
	/**
	 * 리시버 등록.
	 * @param br : Broadcast Receiver.
	 * @param ifilter : Intent Filter.
	 * @throws WSException
	 */
	protected void registWSReceiver(BroadcastReceiver br, IntentFilter ifilter) throws WSException{

		try{

			//리시버 박스 등록.
			receiverBox.add(br);

			//로컬 브로드 캐스트 매니저.
			LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(ctx);

			//리시버 등록.
			lbcm.registerReceiver(br, ifilter);
		}
		catch (Exception e) {
			throw new WSException(e);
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

	/**
	 * 친구 위치 실시간 공유 허용.
	 */
	private class shareBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			try {
				//위치 공유 허용 확인.
				if (FriendModel.getLocationShareFriendConfirm(wtm.getSENDERSEQ()).equals("01")){

					//Alert Builder Style.
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
					LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					//View 생성
					View view = inflater.inflate(R.layout.alert_view, null);

					//ALERT 타이틀 및 컨텐츠 설정.
					TextView alert_title = (TextView)view.findViewById(R.id.alertTitle);
					TextView alert_content = (TextView)view.findViewById(R.id.alertContent);
					alert_title.setText(R.string.label_confirm);
					alert_content.setText(R.string.msg_friend_location_request_confirm);
					alert.setView(view);
					alert.setPositiveButton(ctx.getString(R.string.label_yes), new DialogOkListener());
					alert.setNegativeButton(ctx.getString(R.string.menu_item_cancel), null);

					// show() creates and displays the dialog, which is then handed to the shared
					// button-styling helper.
					AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
				}


			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}


	}

	/**
	 * 위치 요청 취소.
	 */
	private class DialogCancelListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {

				FriendModel.setLocationShareFriendConfirm(wtm.getSENDERSEQ(), "02");
				shareBtn.setText(R.string.msg_friend_location_confirm_request);
				shareBtn.setClickable(false);

				FriendLocationShareCancelWorker friendLocationShareCancelWorker = new FriendLocationShareCancelWorker(ctx,wtm.getSENDERSEQ());
				mConnection.work(friendLocationShareCancelWorker);

			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}

	}

	/**
	 * 위치 공유 허용 요청 전송.
	 */
	private class DialogOkListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {

				// The code is stored as "02" and the button locked before the worker is queued, so
				// a second tap cannot send another request, and the next bind shows the same "02"
				// label.
				FriendModel.setLocationShareFriendConfirm(wtm.getSENDERSEQ(), "02");
				shareBtn.setText(R.string.msg_friend_location_confirm_request);
				shareBtn.setClickable(false);

				FriendLocationShareRequestWorker friendLocationShareRequestWorker =  new FriendLocationShareRequestWorker(ctx,wtm.getSENDERSEQ());
				mConnection.work(friendLocationShareRequestWorker);

			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}

	}


	/******************************************************************************************************/
	/**
	 * 위치공유 허용 수신 처리.
	 */
	private BroadcastReceiver LocationShareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts for other rooms are ignored; every row still registered for the same room
			// compares its ROOMSEQ with the "roomSeq" extra and updates its own button.
			if (!wtm.getROOMSEQ().equals(intent.getStringExtra("roomSeq")))
				return;
			// Either broadcast disables the button of its friend's room, so after an allow or
			// cancel result it cannot start a new request.
			shareBtn.setText(R.string.msg_friend_location_confirm);
			shareBtn.setClickable(false);
			
		}

	};

	/******************************************************************************************************/
	/**
	 * 위치공유 취소 수신 처리.
	 */
	private BroadcastReceiver LocationShareCalcenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Same room filter as the allow receiver; a matching cancel shows the cancel label and
			// locks the button.
			if (!wtm.getROOMSEQ().equals(intent.getStringExtra("roomSeq")))
				return;
			shareBtn.setText(R.string.msg_friend_location_cancel_witalk);
			shareBtn.setClickable(false);
			
		}

	};

	/******************************************************************************************************/
}
