/*
 * Renders each WithPOPModel as a list row showing the sender's avatar and name, title, body,
 * latest reply preview, attachment thumbnails and a send-status icon. getView reads the item and
 * fills every child view. It builds one lazy thumbnail per file, taking the file list from a cache
 * keyed by msgseq or reloading it from the model store. When file details are still missing, it
 * queues a file-info worker on the connection, once per msgseq. Thumbnail callbacks and the resend
 * dialog call notifyDataSetChanged, which runs getView again. The fields wpm and convertView are
 * overwritten on every getView call.
 */
package com.mellevan.withsea.withPOProom;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.broadcast.WSBroadCaster;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.PopSendRunnable;
import com.mellevan.withsea.withPOP.WithPOPFileModelCache;
import com.mellevan.withsea.withPOP.WithPOPImageDownloadManager;
import com.mellevan.withsea.withPOP.WithPOPLazyView;
import com.mellevan.withsea.withPOP.WithPOPLazyViewEvent;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileInfoRequestWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WithPOPRoomListArrayAdapter extends ArrayAdapter<WithPOPModel> 
{
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * setDataFromAnyThread posts its inserts to that thread.
	 */
	final Handler mHandler = new Handler();
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Holds whichever item getView rendered last, not any particular row; the resend listener
	 * attaches it to error reports.
	 */
	private WithPOPModel wpm ;
	/**
	 * Stores the view as passed into getView, before inflation, so it can be null.
	 */
	private View convertView;
	private WSSConnection mConnection;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);	
	
	/**
	 * Body line limits: 4 lines when the message has attachments, 8 otherwise. getView uses them
	 * both for maxLines and for the computed max height.
	 */
	private static int minLineSize = 4;
	private static int maxLineSize = 8;
	
	/**
	 * The user's name and account sequence are read once in the constructor, so later status
	 * changes do not reach an existing adapter.
	 */
	private String thisName;
	private String thisAccountSeq;
	
	/**
	 * expad is the left margin between thumbnails (6 dp). The first and last paddings are set to 0
	 * dp.
	 */
	private int expad;
	private int firstPadding, lastPadding;

	/**
	 * Also initialises the shared ImageLoader singleton with its default configuration for this
	 * context.
	 */
	public WithPOPRoomListArrayAdapter(Context context, ArrayList<WithPOPModel> items, WSSConnection conn) {
		super(context, R.layout.withpop_withpoproom_list_row, items);
		mConnection = conn;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		thisName = WSUtil.getStatus(WSStatusTypeEnum.name);
		thisAccountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		firstPadding = WSUtil.dipToPx(0);
		lastPadding = WSUtil.dipToPx(0);
		expad = WSUtil.dipToPx(6);
	}
	
	/**
	 * Returns null when the adapter was built with a non-Activity context, and that null is then
	 * passed to WSAlert.show in the resend checks.
	 */
	public Activity getActivity () {
		if( context instanceof Activity) {
			return (Activity) context;
		}
		
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Saves the incoming view before it may be replaced by an inflated one.
			this.convertView = convertView;
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.withpop_withpoproom_list_row, parent, false);
			}

			wpm = getItem(position);

			String roomseq = wpm.getROOMSEQ();
			String msgtitle = wpm.getMSGTITLE();
			String senderseq = wpm.getSENDERSEQ();
			String senddate = wpm.getSENDDATE();
			// Swapping spaces for no-break spaces keeps the TextView from breaking lines at those
			// spaces.
			String msgbody = wpm.getMSGBODY().replace(" ", "\u00A0");
			String msgseq = wpm.getMSGSEQ();
			// An empty FILECOUNT counts as 0. For example "3" gives 3, while a non-numeric value
			// throws and the outer catch ends rendering.
			int fileCount = ( wpm.getFILECOUNT().equals("") ) ? 0 : Integer.parseInt( wpm.getFILECOUNT() );
			String friendname = wpm.getFRIENDNAME();
			
			String receiverallcount = wpm.getRECEIVERALLCOUNT();
			String receivecount = wpm.getRECEIVECOUNT();
			
			String webwrite = wpm.getWEBWRITE();
			
			String replycount = wpm.getREPLYCOUNT();
			String replyaccountseq = wpm.getREPLYACCOUNTSEQ();
			String replyname = wpm.getREPLYNAME();
			String replydate = wpm.getREPLYDATE();
			String replybody = wpm.getREPLYBODY();
			String isview = wpm.getISVIEW();
			String sendplace = wpm.getSENDPLACE();
			// Null recipient names become "" so setText below receives a string.
			String topersonname = ( wpm.getTOPERSONNAMES() == null ) ? "" : wpm.getTOPERSONNAMES(); 
			
			View dummyImageBox = (View) convertView.findViewById(R.id.dummy_image_box);
			
			ImageView pic = (ImageView) convertView.findViewById(R.id.profile_pic);
			TextView username = (TextView) convertView.findViewById(R.id.user_name);
			ImageView reply_new  = (ImageView) convertView.findViewById(R.id.reply_new);
			ImageView img_new = (ImageView) convertView.findViewById(R.id.img_new);
			ImageView profile_reply_pic  = (ImageView) convertView.findViewById(R.id.profile_reply_pic);
			TextView user_reply_name = (TextView) convertView.findViewById(R.id.user_reply_name);
			TextView pop_reply_date = (TextView) convertView.findViewById(R.id.pop_reply_date);
			TextView pop_reply_msg = (TextView) convertView.findViewById(R.id.pop_reply_msg);
			TextView to_personal_name = (TextView) convertView.findViewById(R.id.to_personal_name);
			TextView reply_count  = (TextView) convertView.findViewById(R.id.reply_count);
			LinearLayout reply_layout  = (LinearLayout) convertView.findViewById(R.id.reply_layout);
			View reply_line = (View) convertView.findViewById(R.id.reply_line);
			TextView pop_web  = (TextView) convertView.findViewById(R.id.pop_web);
			View reply_layout_dummy = (View) convertView.findViewById(R.id.reply_layout_dummy);
			
			ImageView pop_title_img = (ImageView) convertView.findViewById(R.id.pop_title_img);
			TextView pop_title = (TextView) convertView.findViewById(R.id.pop_title);
			TextView receiver_count = (TextView) convertView.findViewById(R.id.receiver_count);
			WithPOPMoreTextView pop_msg = (WithPOPMoreTextView) convertView.findViewById(R.id.pop_msg);;
			TextView pop_date = (TextView) convertView.findViewById(R.id.pop_date);
			
			LinearLayout image_list = (LinearLayout) convertView.findViewById(R.id.image_list);
			HorizontalScrollView image_scrollview = (HorizontalScrollView) convertView.findViewById(R.id.image_scrollview);
			
			TextView filenotify = (TextView) convertView.findViewById(R.id.filenotify);
			LinearLayout filenotify_layout  = (LinearLayout) convertView.findViewById(R.id.filenotify_layout);
			
			pop_msg.setText(msgbody);
			
			// Two listeners share the same msgseq. The row and the image strip use the false flag,
			// and the reply area uses true.
			WithPOPRoomListItemClickListener viewClickListener = new WithPOPRoomListItemClickListener(context, msgseq, false);
			WithPOPRoomListItemClickListener replyClickListener = new WithPOPRoomListItemClickListener(context, msgseq, true);
			
			convertView.setOnClickListener(viewClickListener);
			image_list.setOnClickListener(viewClickListener);
			// Clears thumbnails left on a recycled row before the loop below adds this item's
			// files.
			image_list.removeAllViews();
			
			reply_layout.setOnClickListener(replyClickListener);

			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// For friend status "6", the avatar is a picture from getRandomPicByFriendSeq scaled
			// to 100x100 px without filtering. Any other status uses the stored profile picture.
			if(wpm.getFRIENDSTATUS().equals("6")){ // 질원(Requester)
				Bitmap cutImage = FriendModel.getRandomPicByFriendSeq(senderseq);
		    	cutImage = Bitmap.createScaledBitmap(cutImage, 100, 100, false);
		    	pic.setImageBitmap(cutImage);
			} else {
				pic.setImageBitmap(FriendModel.getProfilePic(senderseq));
			}
			
			// Only the user's own messages show the receiver count; other senders hide it.
			if (senderseq.equals(thisAccountSeq)) { // ME
				username.setText(thisName);
				receiver_count.setVisibility(View.VISIBLE);
			} else { // OTHERs
				if (wpm.getFRIENDSTATUS().equals("6")) {
					username.setText(context.getResources().getString(R.string.label_unknown));// "(알수없음)"
				} else {
					username.setText(friendname);
				}
				receiver_count.setVisibility(View.GONE);
			}

			pop_title.setText(msgtitle);
			// ISVIEW "Y" means already viewed, so the new badge is hidden; any other value shows
			// it.
			if(isview.equals("Y")){ img_new.setVisibility(View.GONE); 
			} else { img_new.setVisibility(View.VISIBLE); }
			
			// Receiver Count String format
			String rc = receivecount + "/" + receiverallcount ;
			// For example, RECEIVECOUNT "2" and RECEIVERALLCOUNT "5" display "2/5".
			receiver_count.setText(rc);
			
			if(webwrite.equals("Y")){
				String msg = getContext().getString(R.string.label_web_msg) + " | ";
				pop_web.setText(msg);
				pop_web.setVisibility(View.VISIBLE);
			} else {
				pop_web.setText("");
				pop_web.setVisibility(View.GONE);
			}
			
			
			// Unlike FILECOUNT, an empty or non-numeric REPLYCOUNT throws here and the outer catch
			// ends rendering.
			int rreplycount = Integer.parseInt(replycount);
			
			// With zero replies the whole reply block is hidden and a dummy spacer keeps the row's
			// spacing.
			if( rreplycount == 0 ) {
				reply_new.setVisibility(View.GONE);
				reply_layout.setVisibility(View.GONE);
				reply_line.setVisibility(View.GONE);
				reply_layout_dummy.setVisibility(View.VISIBLE);
			} else{
				reply_layout.setVisibility(View.VISIBLE);
				reply_line.setVisibility(View.VISIBLE);
				reply_layout_dummy.setVisibility(View.GONE);
				profile_reply_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				if( wpm.getREPLYFRIENDSTATUS().equals("6") ){ // 질원(Requester)
					Bitmap cutImage = FriendModel.getRandomPicByFriendSeq(replyaccountseq);
			    	cutImage = Bitmap.createScaledBitmap(cutImage, 100, 100, false);
			    	profile_reply_pic.setImageBitmap(cutImage);
			    	user_reply_name.setText(context.getResources().getString(R.string.label_unknown));
				} else {
					user_reply_name.setText(replyname); 
					profile_reply_pic.setImageBitmap(FriendModel.getProfilePic(replyaccountseq));
				}
				
				// The recipient name line appears only when the current account is the reply's
				// receiver. It also needs either a web-written message answered by its sender, or
				// a non-web message answered by that receiver; every other case hides it.
				if(WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(wpm.getREPLYRECEIVERSEQ())) 
				{
					if(wpm.getWEBWRITE().equals("Y") && replyaccountseq.equals(wpm.getSENDERSEQ()) ) 
					{
						to_personal_name.setVisibility(View.VISIBLE);
						to_personal_name.setText(topersonname);
					} 
					else if(wpm.getWEBWRITE().equals("N") && replyaccountseq.equals(wpm.getREPLYRECEIVERSEQ()) ) 
					{
						to_personal_name.setVisibility(View.VISIBLE);
						to_personal_name.setText(topersonname);
					} 
					else { to_personal_name.setVisibility(View.GONE); }
				} 
				else { to_personal_name.setVisibility(View.GONE); }
				
				String sysReplyDate = WSUtil.getSystemDateTimeStr(replydate);
				pop_reply_date.setText(sysReplyDate);
				
				// The reply body is interpreted as HTML markup before display.
				Spanned markupReplyMsg = Html.fromHtml(replybody);
				pop_reply_msg.setText(markupReplyMsg);
				reply_count.setText(Integer.toString(rreplycount));
				
				if (wpm.getNEWREPLYYN().equals("Y")) {
					reply_new.setVisibility(View.VISIBLE);
				} else {
					reply_new.setVisibility(View.GONE);
				}
			}

			// A null or empty send date leaves the date blank instead of formatting it.
			if( (senddate == null) || senddate.isEmpty() ) {
				pop_date.setText("");
			} else {
				senddate = WSUtil.getSystemDateTimeStr(senddate);
				pop_date.setText(senddate);
			}
			
			if (fileCount > 0) {
				
				// Lazy view caching and renewal
				List<WithPOPFileModel> list = WithPOPFileModelCache.getInstance().getList(msgseq);
				// The cache is refreshed when it is missing or its size differs from FILECOUNT.
				// For example, FILECOUNT 3 with 2 cached files reloads by room and message and
				// replaces the cache entry.
				if( list == null || list.size() != fileCount ) {
					Log.e("List_View_Cache_renew", msgseq+"/" +fileCount);
					list = WithPOPFileModel.getModelsByKey(roomseq, msgseq);
					WithPOPFileModelCache.getInstance().putList(msgseq, list);
				}
				
				Log.d("LAZY_VIEW_COUNT : ", list.size() + "("+msgseq+")");
				// Each file becomes an outer FrameLayout holding a bordered FrameLayout, which
				// holds a 70x70 dp lazy image view.
				for(int i=0; i<list.size(); i++) {

					final WithPOPFileModel file = list.get(i);

					FrameLayout flWrapper = new FrameLayout(context);
					final FrameLayout flLazyViewWrapper = new FrameLayout(context);// border:background
					flWrapper.addView(flLazyViewWrapper);
					

					// border line width and background
					FrameLayout.LayoutParams lp_wrapper = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// The first thumbnail has no left margin; later ones are offset by expad.
					if( i == 0 ) {
						lp_wrapper.setMargins(0, 0, 0, 0);
					} else {
						lp_wrapper.setMargins(expad, 0, 0, 0);
					}
					flLazyViewWrapper.setLayoutParams(lp_wrapper);
					flLazyViewWrapper.setBackgroundResource(R.drawable.pop_image_box);
					
					final WithPOPLazyView imageView = new WithPOPLazyView(context);
					imageView.setImageResource(R.drawable.ic_pictureload);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					// Parameter setting
					ActionBar.LayoutParams layoutParams;
					layoutParams = new ActionBar.LayoutParams(WSUtil.dipToPx(70), WSUtil.dipToPx(70));

					imageView.setLayoutParams(layoutParams);
					imageView.setOnLazyViewEvent(new WithPOPLazyViewEvent()
					{

						@Override
						public void onFailed(final String filepath, final WithPOPLazyView view)
						{
							// On a failed load, tapping the thumbnail deletes the local file and
							// calls notifyDataSetChanged, so the rebuilt row calls setPOPImage
							// again.
							view.setOnClickListener(new View.OnClickListener() {
                                 
                                @Override 
                                public void onClick(View v) {
                                     // 눌렀을 때, 파일 지우고...
                                     if( filepath != null ) {
                                    	 String fp = filepath;
                                    	 fp = fp.replaceAll("file:////", "/");
                                    	 File file = new File( fp );
                                    	 file.delete();
                                    	 notifyDataSetChanged();
                                     }
                                }
                            });
						}

						@Override
						public void onCompleted(WithPOPLazyView view)
						{
							// A loaded image switches from the fitted placeholder to a cropped
							// fill, and the image strip is shown.
							view.setScaleType(ImageView.ScaleType.CENTER_CROP);
							view.invalidate();
							image_scrollview.setVisibility(View.VISIBLE);
						}

						@Override
						public void onCompletedDownLoad(WithPOPLazyView view)
						{
							// After a download, a refresh is broadcast for this message's msgseq
							// with "0", and the list is re-rendered.
							WSBroadCaster.refreshMessage(WithSeaApp.getContext(), "0", view.getMsgSeq());
							notifyDataSetChanged();
						}

					});
					// Requests the TSMALL variant of the file for the thumbnail.
					imageView.setPOPImage(file, WithSeaFileType.TSMALL);
					flLazyViewWrapper.addView(imageView);
					
					// Additional spacing assignment
					int xpad = 1;
					// The 1 px padding lets the pop_image_box background show as a border around
					// the image.
					flLazyViewWrapper.setPadding(xpad, xpad, xpad, xpad);
					
					
					// Ending point spacing assignment
					if( i == (fileCount-1) ) {
						// Compares with fileCount, not list.size(). With a single file, i is both
						// first and last, so the setPadding call below replaces this one.
						flWrapper.setPadding(0, 0, lastPadding, 0);
					}
					// Start point spacing assignment
					if( i == 0 ) {
						flWrapper.setPadding(firstPadding, 0, 0, 0);
					}
					
					image_list.addView(flWrapper);
				}
				
				
				// File list Test
				if( (list.size() == 0) || (list.get(0).getFILESIZETS() == null) || list.get(0).getFILESIZETS().equals("") ) {
					
					/**
					 * How to start a work
					 */
					if( !WithPOPImageDownloadManager.getInstance().requestPicMsgSeq.contains(msgseq) ) {  
						// Reached when the list is empty or its first file has no FILESIZETS.
						// msgseq is added to requestPicMsgSeq after the worker is queued, so later
						// getView calls for the same row do not queue it again.
						WithPOPFileInfoRequestWorker fileInfoRequestWorker = new WithPOPFileInfoRequestWorker(context);
						fileInfoRequestWorker.init(msgseq, senderseq);
						mConnection.work(fileInfoRequestWorker);
						
						WithPOPImageDownloadManager.getInstance().requestPicMsgSeq.add(msgseq);
					}
					
					// The notice is shown only when the message was sent from a place other than
					// the current one.
					if( !sendplace.equals( WSUtil.getStatus(WSStatusTypeEnum.placeName))) {
						filenotify_layout.setVisibility(View.VISIBLE);
					} else {
						filenotify_layout.setVisibility(View.GONE);
					}
					
					String msg = "";
					// "SHORE" picks the first template and the menu place label. Other places use
					// the second template and their raw name. For example, a count of 3 replaces
					// "#count" with "3".
					if( sendplace.equals("SHORE")) {
						msg = context.getString(R.string.msg_file_count_other_receive1);
					} else {
						msg = context.getString(R.string.msg_file_count_other_receive2);
					}
					
					String place = sendplace;
					if( sendplace.equals("SHORE")) {
						place = context.getString(R.string.menu_item_placename);
					}
					
					msg = msg.replace("#place", place);
					msg = msg.replace("#count", fileCount+"" );
					
					filenotify.setText(msg);
					
					// While file details are missing the spacer collapses to 0 dp; once they exist
					// it is 80 dp.
					ViewGroup.LayoutParams lp = dummyImageBox.getLayoutParams();
					lp.height = WSUtil.dipToPx(  0 );
					dummyImageBox.setLayoutParams(lp);
					
				} else {
					image_scrollview.setVisibility(View.VISIBLE);
					
					ViewGroup.LayoutParams lp = dummyImageBox.getLayoutParams();
					lp.height = WSUtil.dipToPx(  80 );
					dummyImageBox.setLayoutParams(lp);
					
					filenotify_layout.setVisibility(View.GONE);
				}
				
			} else {

				// Without files, the strip, the notice and the spacer are all collapsed.
				image_scrollview.setVisibility(View.GONE);
				filenotify_layout.setVisibility(View.GONE);
				
				ViewGroup.LayoutParams lp = dummyImageBox.getLayoutParams();
				lp.height = WSUtil.dipToPx(  0 );
				dummyImageBox.setLayoutParams(lp);
			}

			// Fewer message lines when images are shown
			int maxline = ( fileCount > 0 ) ? minLineSize : maxLineSize ;
			// Same limits as the max height below.
			pop_msg.setMaxLines(maxline);
			
			if( fileCount > 0 ) {
				// Max height is line height times lines plus vertical padding. For example, 40 px
				// lines with 10 px top and bottom padding and 4 lines give 180 px.
				pop_msg.setMaxHeight((pop_msg.getLineHeight()*minLineSize) + pop_msg.getPaddingTop() + pop_msg.getPaddingBottom()   );
			} else {
				pop_msg.setMaxHeight((pop_msg.getLineHeight()*maxLineSize) + pop_msg.getPaddingTop() + pop_msg.getPaddingBottom()  );
			}
			
			// SENDSTATUS "0" or "1" shows the sending icon. "3" shows the resend icon and attaches
			// the resend click handler. Any other value shows the plain title icon with no
			// padding.
			boolean isSending = wpm.getSENDSTATUS().equals("0");
			if( isSending || wpm.getSENDSTATUS().equals("1") ) {
				pop_title_img.setImageResource(R.drawable.ic_send_d);
				pop_title_img.setPadding(0, 0, WSUtil.dipToPx(10), 0);
			} else if(wpm.getSENDSTATUS().equals("3")){
				pop_title_img.setImageResource(R.drawable.ic_resend_a);
				pop_title_img.setPadding(0, 0, WSUtil.dipToPx(10), 0);
				setResendEvent(msgseq, pop_title_img);
			} else { // 노멀
				pop_title_img.setImageResource(R.drawable.ic_title);
				pop_title_img.setPadding(0, 0, 0, 0);
			}
		} catch (Exception e) {
			// Failures are recorded rather than rethrown, so the list keeps drawing other rows.
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		// Returns the local, possibly newly inflated view, not the field.
		return convertView;
	}
	
	/**
	 * Wraps any failure in WSException, which the catch in getView then records.
	 */
	public void setResendEvent(String msgseq, View v) throws WSException {
		try {
			v.setOnClickListener(new PopResendClickListener(msgseq));
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * ArrayAdapter.insert at index 0 puts the new message at the top, and runs on the handler's
	 * thread so callers on other threads do not touch the adapter directly.
	 */
	public void setDataFromAnyThread(final WithPOPModel newData){
	    mHandler.post(new Runnable() { @Override public void run() {
            //Adding data to an Adapter
            insert(newData, 0);
	    }});
	}
	
	/**
	 * Click handler for the resend icon, bound to one message's msgseq.
	 */
	public class PopResendClickListener implements View.OnClickListener {
		private String msgseq;
		public PopResendClickListener(String msgseq) {
			this.msgseq = msgseq;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// checkPremiumService is called up to three times. Results 1, 2 and 3 each show
				// their alert and stop; any other value continues to the dialog.
				if(BillingManager.checkPremiumService() == 1) {
					WSAlert.show(getActivity(), R.string.msg_need_to_use_premium_service);
					return;
				} 
				if(BillingManager.checkPremiumService() == 2) {
					WSAlert.show(getActivity(), R.string.msg_premium_capa_excess);
					return;
				} 
				if(BillingManager.checkPremiumService() == 3) {
					WSAlert.show(getActivity(), R.string.msg_need_to_update_credit);
					return;
				} 
				
				final WithPOPModel wpm = WithPOPModel.getModelByMsgSeq(msgseq);
				// Uses the model looked up by msgseq, not the adapter field wpm.
				boolean sameplace = WSUtil.getStatus(WSStatusTypeEnum.placeName).equals(wpm.getSENDPLACE());
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
				
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.alert_view, null);
				
				TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
				TextView alert_content = (TextView) view.findViewById(R.id.alertContent);
				
				alert_title.setText(R.string.msg_resend_title);
				
				if ( sameplace ) {
					alert_content.setText(R.string.msg_resend_content);
				} else {
					alert_content.setText(R.string.msg_resend_content_otherplace);
				}
				
				alert.setView(view);
			
				// Only messages from the current place get a resend button; for other places the
				// dialog offers just the negative button.
				if ( sameplace ) {
					alert.setPositiveButton(getContext().getResources().getString(R.string.label_resend), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							try {
								// Resending runs PopSendRunnable on a new thread so the dialog
								// callback returns at once.
								new Thread(new PopSendRunnable(msgseq)).start();
							} catch (Exception e) {
								WSUtil.saveExceptionInfo(new WSException(e));
							}
						}

					});

				}
				
				// The cancel button deletes the message from the store, removes the reloaded model
				// from the adapter and re-renders the list.
				alert.setNegativeButton(getContext().getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						try 
						{ 
							WithPOPModel.delete(wpm.getMSGSEQ());
							WithPOPRoomListArrayAdapter.this.remove(wpm);
							WithPOPRoomListArrayAdapter.this.notifyDataSetChanged();
						} 
						catch (Exception e) { WSUtil.saveExceptionInfo(new WSException(e)); }
					}

				});
	
				// The dialog must be shown before AlertDialogCustomUtil can style its buttons.
				AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
			} catch (Exception e) {
				// Error data comes from the adapter's wpm field, the last rendered item, which may
				// not be the row for this msgseq.
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(WithPOPRoomListArrayAdapter.this.wpm ));
			}
		}
	}
}
