/*
 * Renders one received video message as a row in a chat list, filling a reused row view with the
 * sender's picture and name, a place and time header, an unread count and a video thumbnail. make
 * checks the local files to decide which controls appear. A thumbnail with a play button shows
 * when the video file exists, and a thumbnail with a download button when only the thumbnail
 * exists. When there is no thumbnail, a reload image shows and a file request may be sent. Each
 * request is a WithTalkFileRequestWorker initialised with the message and handed to the shared
 * WSSConnection. The neighbouring list items decide whether name, picture and date are hidden to
 * group consecutive messages.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the context, message, row view and connection given at construction; make must be called
 * to populate the view, and the helpers and click handlers reuse these same fields.
 */
public class WithTalkListTemplateTypeVideoReceive extends WithTalkListTemplate {
	private Context ctx;
	private WithTalkModel wtm;
	private View convertView;
	private WSSConnection mConnection;

	public WithTalkListTemplateTypeVideoReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
		this.mConnection = mConnection;
	}
	/**
	 * Starts true and becomes false in make once the video file is found on disk; the download
	 * click only sends a request while it is true.
	 */
	private boolean isDownload = true;

	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {

		try{
			// Set to "Y" on every render; the download click switches it to "N" before requesting,
			// so the worker receives a different flag on that path.
			wtm.setISVIDEOTHUMB("Y");
			// Only read in the no-thumbnail branch, where its ISSATELLITE value decides whether a
			// request is sent.
			WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
			convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());
			TextView msgStatus = (TextView)convertView.findViewById(R.id.msgStatus);
			WithTalkDateView date = (WithTalkDateView)convertView.findViewById(R.id.rowDate);

			// The header is blank when there is no send place or the friend status is "6";
			// otherwise place "Busan" becomes "Busan / ".
			if(wtm.getSENDPLACE().isEmpty() || wtm.getFRIENDSTATUS().equals("6")){
				date.setHead("");
			}else {
				date.setHead(wtm.getSENDPLACE()+" / ");
			}

			date.setTimeNumber(wtm.getSENDDATE());
			date.invalidate();

			String count = wtm.getREADCOUNT();
			// A read count of "0" shows as empty text, while "2" shows as "2".
			count = count.equals("0") ? "" : count;
			msgStatus.setText(count);

			ImageView msgImage = (ImageView)convertView.findViewById(R.id.rowMsg);


			ImageView btnVideoDown = (ImageView)convertView.findViewById(R.id.btnVideoDown);
			ImageView btnVideoPlay = (ImageView)convertView.findViewById(R.id.btnVideoPlay);
			ImageView btnBackground = (ImageView)convertView.findViewById(R.id.btnBackground);
			ImageView fileDownloadBtn = (ImageView)convertView.findViewById(R.id.fileDownloadBtn);

			LinearLayout loadingPanel = (LinearLayout)convertView.findViewById(R.id.loadingPanel);
			// Every optional control is hidden first because the row view is reused, so visibility
			// left over from an earlier row must be cleared before this message sets its own.
			loadingPanel.setVisibility(View.GONE);
			btnVideoDown.setVisibility(View.GONE);
			btnVideoPlay.setVisibility(View.GONE);
			btnBackground.setVisibility(View.GONE);
			fileDownloadBtn.setVisibility(View.GONE);

			String filePath = wtm.getFILEPATH();
			if(!filePath.isEmpty()){
				String filename = "";
				String path = "";
				// For "/a/b/video.mp4" the split gives ["", "a", "b", "video.mp4"], so filename is
				// "video.mp4", path is "/a/b", and the thumbnail path becomes "/a/b/thumb/video";
				// a name without a dot is kept whole.
				List<String> filePathList = new ArrayList<String>( Arrays.asList( filePath.split("/")));

				filename = filePathList.get(filePathList.size()-1);
				// file path 에 filename 이 포함되어 있으므로 제거한다.
				filePathList.remove(filePathList.size()-1);
				path =  StringUtils.join(filePathList,"/");

				String thumbFileName = filename;
				if(thumbFileName.lastIndexOf(".") >= 0){
					thumbFileName = thumbFileName.substring(0,thumbFileName.lastIndexOf("."));
				}

				thumbFileName = path+"/thumb/"+thumbFileName;
				File imgFile = new File(thumbFileName);

				if(imgFile.exists()){
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					// The bitmap is scaled to the "width" and "height" entries that the utility
					// returns for the value 120.
					HashMap<String,Integer> size = WSThumbnailUtil.getThumbnailSize(120, myBitmap);
					msgImage.setImageBitmap(Bitmap.createScaledBitmap(myBitmap,size.get("width"),size.get("height"),false));
					btnBackground.setVisibility(View.VISIBLE);

					File file = new File(filePath);
					if(file.exists()){
						btnVideoPlay.setVisibility(View.VISIBLE);
						btnVideoDown.setVisibility(View.GONE);
						// Clearing the flag records that the video is already local.
						isDownload = false;

					}else{
						btnVideoPlay.setVisibility(View.GONE);
						btnVideoDown.setVisibility(View.VISIBLE);
						btnVideoDown.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									if(isDownload){
										wtm.setISVIDEOTHUMB("N");
										setSysncVideo();
									}
								}catch(Exception e){
									WSUtil.saveExceptionInfo(new WSException(e));
								}
							}
						});
					}
				}else{
					msgImage.setImageDrawable(null);
					// Without a thumbnail, a request is sent only when the file model is marked
					// "Y" for satellite; otherwise the image stays empty. The null check keeps
					// equals from running on a missing value.
					if(wtfm.getISSATELLITE() != null && wtfm.getISSATELLITE().equals("Y")){
						setSysncImage(fileDownloadBtn,msgImage,msgStatus);
					}
				}
			}else{
				// A message with no file path at all always triggers a request.
				setSysncImage(fileDownloadBtn,msgImage,msgStatus);
			}
			// Direction "L" places the date for a received message.
			date.setDir("L");
			ImageView pic = (ImageView) convertView.findViewById(R.id.profile_pic);
			View picEmpty =(View) convertView.findViewById(R.id.profile_pic_empty);
				
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendModel fm = null;
					try{
						// The tag read here is the sender sequence set on the picture below,
						// passed as "fseq" with "isin" set to "Y".
						String friend_seq = v.getTag().toString();

						Intent intent = new Intent(ctx, FriendProfileActivity.class);
						intent.putExtra("fseq", friend_seq);
						intent.putExtra("isin", "Y");
						ctx.startActivity(intent);

					}catch(Exception e){
						WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
					}
				}
			});
			pic.setTag(wtm.getSENDERSEQ());
				
			TextView name = (TextView)convertView.findViewById(R.id.rowName);
				
			// Friend status "6" shows the unknown label and a random picture scaled to 100 by 100
			// instead of the stored profile picture and name.
			if(wtm.getFRIENDSTATUS().equals("6")){
				// 랜덤 사진 넣기
				String unKnow = ctx.getResources().getString(R.string.label_unknown);
				name.setText(unKnow);
				Bitmap userPic = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
				pic.setImageBitmap(Bitmap.createScaledBitmap(userPic, 100, 100, false));
			}else{

				pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
				name.setText(wtm.getNAME());
			}
			// When this message groups with the previous one, the name and picture are hidden, the
			// empty placeholder keeps the indent, and the "same" bubble is used; the first row
			// always shows name and picture.
			if(position!=0){
				WithTalkModel wtmPrev = items.get(position-1);
				if(isGrouping(wtmPrev, wtm)){
					name.setVisibility(View.GONE);
					pic.setVisibility(View.GONE);
					picEmpty.setVisibility(View.VISIBLE);
					SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.left_chat_same);
				}else{
					name.setVisibility(View.VISIBLE);
					pic.setVisibility(View.VISIBLE);
					picEmpty.setVisibility(View.GONE);
					SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.left_chat);
				}
			}else{
				name.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				picEmpty.setVisibility(View.GONE);
				SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.left_chat);
			}

			// The date is hidden when the next message groups with this one, so within a group
			// only the last row shows it; the final row in the list always does.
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
		}catch(Exception e){
			// Any failure while binding is rethrown as WSException carrying the message model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}

	/**
	 * 재시도 이미지를 표시하고 파일 요청 작업을 보낸다.
	 */
	private void setSysncImage(ImageView fileDownloadBtn, ImageView msgImage,TextView msgStatus)throws Exception{


			// Replaces the image with a reload icon, hides the download button and submits a file
			// request for this message.
			try{
				msgImage.setImageResource(R.drawable.ic_reload);
				WSUtil.getStatus(WSStatusTypeEnum.placeName);
				String sendDate = wtm.getSENDDATE();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
				// DateFormat.parse throws ParseException when SENDDATE does not start with a
				// yyyy-MM-dd date, which aborts before the worker is sent.
				Date dateObj = format.parse(sendDate);
				Calendar c = Calendar.getInstance();
				Calendar cnow = Calendar.getInstance();
				c.setTime(dateObj);
				c.add(Calendar.DATE, 7);
				cnow.setTime(new Date());

				fileDownloadBtn.setVisibility(View.GONE);

				WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
				worker.init(wtm);
				mConnection.work(worker);
			}catch(Exception e){
				throw new WSException(e);
			}
	}

	/**
	 * Requests the full video after the user taps download, and is only reached while isDownload
	 * is still true.
	 */
	private void setSysncVideo()throws Exception{


		try{
			convertView.findViewById(R.id.btnVideoDown).setVisibility(View.GONE);
			// The download button is swapped for the loading panel before the request, so a second
			// tap on that button is no longer possible.
			convertView.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			WSUtil.getStatus(WSStatusTypeEnum.placeName);
			String sendDate = wtm.getSENDDATE();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			// A SENDDATE that does not parse as yyyy-MM-dd throws here, so the loading panel stays
			// visible and no worker is sent.
			Date dateObj = format.parse(sendDate);
			Calendar c = Calendar.getInstance();
			Calendar cnow = Calendar.getInstance();
			c.setTime(dateObj);
			c.add(Calendar.DATE, 7);
			cnow.setTime(new Date());

			WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
			worker.init(wtm);
			mConnection.work(worker);
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	/**
	 * Asks for confirmation in a custom dialog; "yes" submits a file request for the message and
	 * "no" only closes the dialog.
	 */
	private class FileDownloadBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{

				AlertDialog.Builder alert = new AlertDialog.Builder(ctx,R.style.AlertDialogStyle);

				LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = layoutInflater.inflate(R.layout.alert_view, null);
				TextView alert_title = (TextView)dialogView.findViewById(R.id.alertTitle);
				TextView alert_content = (TextView)dialogView.findViewById(R.id.alertContent);

				alert_title.setText(R.string.title_download);
				alert_content.setText(R.string.msg_file_receive);

				alert.setView(dialogView);
				alert.setPositiveButton(ctx.getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try{
							WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
							worker.init(wtm);
							mConnection.work(worker);
						}catch(Exception e){
							WSUtil.saveExceptionInfo(new WSException(e));
						}
					}
				});
				alert.setNegativeButton(ctx.getResources().getString(R.string.label_no),null);
				
				// The buttons are styled after show(), since an AlertDialog creates its buttons
				// only once it is shown.
				AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());				
		
			}catch(Exception e){
				// Errors are logged and not rethrown because this runs inside a click callback.
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
			}
		}
	}
}
