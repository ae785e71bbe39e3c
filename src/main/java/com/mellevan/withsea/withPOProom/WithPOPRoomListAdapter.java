/*
 * Binds each row of a cursor of POP messages to a list row: newView inflates the row layout, and
 * bindView reads the current cursor columns to fill in the sender, title, unread badge, receipt
 * count, web label, latest reply and attachment thumbnails. Attachment models come from
 * WithPOPFileModelCache, keyed by msgseq; on a miss they are loaded by roomseq and msgseq and
 * stored back. When the first model has no thumbnail size, the thumbnail strip is hidden and a
 * WithPOPFileInfoRequestWorker is queued on the shared WSSConnection. Exceptions raised while
 * binding or inflating go to WSUtil.saveExceptionInfo and do not propagate.
 */
package com.mellevan.withsea.withPOProom;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPFileModelCache;
import com.mellevan.withsea.withPOP.WithPOPLazyView;
import com.mellevan.withsea.withPOP.WithPOPLazyViewEvent;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileInfoRequestWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * POP 등록 쪽지
 *
 */
public class WithPOPRoomListAdapter extends CursorAdapter {
	/**
	 * Line limits for the message body: minLineSize applies when the message has files and
	 * maxLineSize when it has none, both for setMaxLines and for the pixel max height.
	 */
	private static int minLineSize = 4;
	private static int maxLineSize = 8;
	/**
	 * Left margin in pixels (6 dip) given to every thumbnail except the first.
	 */
	private int expad;
	
	private ImageLoader imageLoader;
	/**
	 * msgseq values that already have a file info request queued; entries are only ever added, so
	 * each msgseq is requested at most once per adapter instance however often its row is rebound.
	 */
	private List<String> requestPicMsgSeq;
	private WSSConnection mConnection;
	/**
	 * Used to parse and reformat both send and reply dates; a string that does not match this
	 * pattern makes parse throw, which ends bindView in its catch and leaves the rest of the row
	 * unbound.
	 */
	private SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);	
	private String thisName;
	/**
	 * The current user's account, read once at construction; rows whose SENDERSEQ equals it show
	 * thisName and the receipt count.
	 */
	private String thisAccountSeq;
	/**
	 * Both edge paddings are 0 dip.
	 */
	private int firstPadding;
	private int lastPadding;
	
	/**
	 * The false argument turns off auto-requery, so the cursor is not re-queried on content
	 * changes.
	 */
	public WithPOPRoomListAdapter(Context context, Cursor c, WSSConnection connection) {
		super(context, c, false);

		mConnection = connection;
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		thisName 		= WSUtil.getStatus(WSStatusTypeEnum.name);
		thisAccountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		firstPadding   = WSUtil.dipToPx(0);
		lastPadding    = WSUtil.dipToPx(0);
		expad 			= WSUtil.dipToPx(6);
		requestPicMsgSeq = new ArrayList<String>();

	}

	@Override
	public void bindView(View rv, final Context context, Cursor c) {
		try {
			String roomseq    = c.getString( c.getColumnIndex("ROOMSEQ")    );
			String msgtitle   = c.getString( c.getColumnIndex("MSGTITLE")   );
			String senderseq  = c.getString( c.getColumnIndex("SENDERSEQ")  );
			String senddate   = c.getString( c.getColumnIndex("SENDDATE")   );
			String msgbody    = c.getString( c.getColumnIndex("MSGBODY")    );
			String msgseq     = c.getString( c.getColumnIndex("MSGSEQ")     );
			int	fileCount      = c.getInt(    c.getColumnIndex("FILECOUNT")  );
			String friendName = c.getString( c.getColumnIndex("FRIENDNAME") );
			String receiverAllCount = c.getString( c.getColumnIndex("RECEIVERALLCOUNT") );
			String receiveCount = c.getString( c.getColumnIndex("RECEIVECOUNT") );
			String webWrite = c.getString( c.getColumnIndex("WEBWRITE") );
			String replyCountStr = c.getString( c.getColumnIndex("REPLYCOUNT") );
			String replyAccountSeq = c.getString( c.getColumnIndex("REPLYACCOUNTSEQ") );
			String replyName = c.getString( c.getColumnIndex("REPLYNAME") );
			String replyDate = c.getString( c.getColumnIndex("REPLYDATE") );
			String replyBody = c.getString( c.getColumnIndex("REPLYBODY") );
			String isView = c.getString( c.getColumnIndex("ISVIEW") );
			String sendplace = c.getString( c.getColumnIndex("SENDPLACE") );


			View dummyImageBox 			  			 = rv.findViewById(R.id.dummy_image_box);
			ImageView profilePic      			 = (ImageView)rv.findViewById(R.id.profile_pic);
			TextView userName         			 = (TextView)rv.findViewById(R.id.user_name);
			ImageView imgNew          			 = (ImageView)rv.findViewById(R.id.img_new);
			ImageView profileReplyPic 			 = (ImageView)rv.findViewById(R.id.profile_reply_pic);
			TextView userReplyName	  			 = (TextView)rv.findViewById(R.id.user_reply_name);
			TextView popReplyDate   	  		 = (TextView)rv.findViewById(R.id.pop_reply_date);
			TextView popReplyMsg      			 = (TextView)rv.findViewById(R.id.pop_reply_msg);
			TextView replyCount       			 = (TextView)rv.findViewById(R.id.reply_count);
			LinearLayout replyLayout  			 = (LinearLayout)rv.findViewById(R.id.reply_layout);
			View replyLine 									   = rv.findViewById(R.id.reply_layout);
			TextView popWeb						 			 = (TextView)rv.findViewById(R.id.pop_web);
			TextView popTitle 					 			 = (TextView)rv.findViewById(R.id.pop_title);
			TextView receiverCount  		 		 = (TextView)rv.findViewById(R.id.receiver_count);
			WithPOPMoreTextView popMsg			   = (WithPOPMoreTextView)rv.findViewById(R.id.pop_msg);
			TextView popDate                 = (TextView)rv.findViewById(R.id.pop_date);
			final LinearLayout imageList  	 = (LinearLayout)rv.findViewById(R.id.image_list);
			final HorizontalScrollView imageScrollView = (HorizontalScrollView)rv.findViewById(R.id.image_scrollview);
			TextView fileNotifyText  		   = (TextView)rv.findViewById(R.id.filenotify);
			LinearLayout fileNotifyLayout  = (LinearLayout)rv.findViewById(R.id.filenotify_layout);

			
			popMsg.setText(msgbody);
			
			// 이벤트 설정
			WithPOPRoomListItemClickListener clickListener =
					new WithPOPRoomListItemClickListener(context, msgseq, false);
			WithPOPRoomListItemClickListener replyClickListener =
					new WithPOPRoomListItemClickListener(context, msgseq, true);
			// The row and the image strip open the message normally; the reply block gets a
			// listener built with true.
			rv.setOnClickListener(clickListener);
			imageList.setOnClickListener(clickListener);
			// Drops thumbnails left from the previously bound message before new ones are added.
			imageList.removeAllViews();

			replyLayout.setOnClickListener(replyClickListener);
			
			// 화면에 데이터 추가
			profilePic.setScaleType(ScaleType.CENTER_CROP);
			profilePic.setImageBitmap(FriendModel.getProfilePic(senderseq));

			// user
			if(senderseq.equals(thisAccountSeq)) {
				userName.setText(thisName);
				// Only the user's own messages show the read count.
				receiverCount.setVisibility(View.VISIBLE);
			} else {
				userName.setText(friendName);
				receiverCount.setVisibility(View.GONE);
			}
			
			// title
			popTitle.setText(msgtitle);
			
			// new
			if(isView.equals("Y")) {
				// Any ISVIEW value other than "Y" shows the new badge.
				imgNew.setVisibility(View.GONE);
			} else {
				imgNew.setVisibility(View.VISIBLE);
			}
			
			// 수신 정보
			receiverCount.setText(receiveCount + "/" + receiverAllCount);
			
			// 웹상태
			if(webWrite.equals("Y")) {
				// Shows the web label followed by a " | " separator before the rest of the header.
				String webMsg = context.getString(R.string.label_web_msg) + " | ";
				popWeb.setText(webMsg);
				popWeb.setVisibility(View.VISIBLE);
			} else {
				popWeb.setText("");
				popWeb.setVisibility(View.GONE);
			}
			
			// 답장 정보
			int retCount = Integer.parseInt(replyCountStr);
			// retCount comes from parsing REPLYCOUNT; a non-numeric or null value throws, and the
			// reply block is then left as the recycled view had it.
			if(retCount != 0) {
				replyLayout.setVisibility(View.VISIBLE);
				replyLine.setVisibility(View.VISIBLE);
				profileReplyPic.setScaleType(ScaleType.CENTER_CROP);
				profileReplyPic.setImageBitmap(FriendModel.getProfilePic(replyAccountSeq));
				userReplyName.setText(replyName);
				
				// Parsing and formatting with the same lenient pattern normalizes the text; a
				// seconds field of 75, for example, comes out as 15 with the minute one higher.
				Date formatReplyDate = sdf.parse(replyDate);
				popReplyDate.setText(sdf.format(formatReplyDate));
				popReplyMsg.setText(replyBody);
				
				replyCount.setText(Integer.toString(retCount));
			} else {
				replyLayout.setVisibility(View.GONE);
				replyLine.setVisibility(View.GONE);
			}

			// date
			if(senddate != null && ! senddate.isEmpty()) {
				// If senddate is null or empty, popDate keeps whatever text the recycled view
				// held.
				Date formatDate = sdf.parse(senddate);
				popDate.setText(sdf.format(formatDate));
			}
			
			// 이미지
			Log.d("parent_msgseq", msgseq);
			Log.d("parent_msgtitle", msgtitle);
			if(fileCount > 0) {
				// cache
				List<WithPOPFileModel> list = 
						WithPOPFileModelCache.getInstance().getList(msgseq);
	            Log.d("parent_msgseq", msgseq);
				// Cache miss: the list is loaded once and stored, so later binds of this msgseq
				// skip the model lookup.
				if(list == null) {
					Log.d("parent_msgseq1", msgseq);
					list = WithPOPFileModel.getModelsByKey(roomseq, msgseq);
					// cache에 저장
					WithPOPFileModelCache.getInstance().putList(msgseq, list);
					Log.d("parent_msgseq2", msgseq);
				}
				
				for(int i=0; i<list.size(); i++) {
					WithPOPFileModel wpfm = list.get(i);
	
					// llex is the outer wrapper that takes the edge padding; ll is the inner frame
					// that takes the margin, the box background and a 1 pixel padding that exposes
					// that background as a border.
					FrameLayout llex = new FrameLayout(mContext);
					final FrameLayout ll  = new FrameLayout(mContext);
					llex.addView(ll);
										
					FrameLayout.LayoutParams lparam = new 
							FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, 
							FrameLayout.LayoutParams.WRAP_CONTENT); 
					
					// With three files, the margins are 0, expad and expad, so the gaps fall only
					// between thumbnails.
					if(i == 0) {
						lparam.setMargins(0, 0, 0, 0);
					} else {
						lparam.setMargins(expad, 0, 0, 0);
					}
					
					ll.setLayoutParams(lparam);
					ll.setBackgroundResource(R.drawable.pop_image_box);

					final WithPOPLazyView iv = new WithPOPLazyView(mContext);
					iv.setImageResource(R.drawable.ic_pictureload);
					iv.setScaleType(ScaleType.FIT_CENTER);
					// Each thumbnail is 70 by 70 dip and shows a placeholder with FIT_CENTER until
					// its image arrives.
					ActionBar.LayoutParams param = new ActionBar.LayoutParams(
									WSUtil.dipToPx(70),
									WSUtil.dipToPx(70));
					iv.setLayoutParams(param);
					
					// 다운로드 완료 관련 이벤트 설정
					iv.setOnLazyViewEvent(new WithPOPLazyViewEvent() {
						@Override
						public void onCompleted(WithPOPLazyView wLazyView) {
							// Once the image loads, it is cropped to fill the square and the strip
							// is made visible.
							wLazyView.setScaleType(ScaleType.CENTER_CROP);
							wLazyView.invalidate();
							
							imageScrollView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onCompletedDownLoad(WithPOPLazyView wLazyView) {
						}
						
						@Override
						public void onFailed(final String filepath, WithPOPLazyView wLazyView){
							wLazyView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if(filepath != null){
										String filePath = filepath.replaceAll("file:////", "/");
										File file = new File(filePath);
										file.delete();

										WithPOPRoomListAdapter.this.notifyDataSetChanged();
									}
								}
							});
						}
					});
					// Requests the small thumbnail variant of this file.
					iv.setPOPImage(wpfm, WithSeaFileType.TSMALL);

					ll.addView(iv);
					
					ll.setPadding(1, 1, 1, 1);
					
					// The last check runs after the first, so a single-file row ends up with only
					// the first padding.
					if(i == (fileCount-1)) {
						llex.setPadding(0, 0, lastPadding, 0);
					} 
					if(i == 0) {
						llex.setPadding(firstPadding, 0, 0, 0);
					} 
					imageList.addView(llex);
				}
				

				// Only the first model's FILESIZETS decides whether thumbnails count as available.
				if(list.size() > 0 && list.get(0).getFILESIZETS() != null && !list.get(0).getFILESIZETS().equals("")) {
					imageScrollView.setVisibility(HorizontalScrollView.VISIBLE);
					ViewGroup.LayoutParams params = dummyImageBox.getLayoutParams();
					// The dummy box reserves 80 dip of height for the visible strip; the other
					// branches collapse it to 0.
					params.height = WSUtil.dipToPx(80);
					dummyImageBox.setLayoutParams(params);
					fileNotifyLayout.setVisibility(LinearLayout.GONE);
				} else {
					imageScrollView.setVisibility(HorizontalScrollView.GONE);

					if(!requestPicMsgSeq.contains(msgseq)){
						WithPOPFileInfoRequestWorker wpfirw = new WithPOPFileInfoRequestWorker(context);
						wpfirw.init(msgseq, senderseq);
						mConnection.work(wpfirw);
						requestPicMsgSeq.add(msgseq);
					}

					// The file notice is shown only when the message was sent from a different
					// place than the current placeName; otherwise its visibility is left as it
					// was.
					if(!sendplace.equals(WSUtil.getStatus(WSStatusTypeEnum.placeName))){
						fileNotifyLayout.setVisibility(LinearLayout.VISIBLE);
					}

					ViewGroup.LayoutParams params = dummyImageBox.getLayoutParams();
					params.height = WSUtil.dipToPx(0);
					dummyImageBox.setLayoutParams(params);
				}
			} else {
				imageScrollView.setVisibility(HorizontalScrollView.GONE);
				fileNotifyLayout.setVisibility(LinearLayout.GONE);

				ViewGroup.LayoutParams params = dummyImageBox.getLayoutParams();
				params.height = WSUtil.dipToPx(0);
				dummyImageBox.setLayoutParams(params);
			}

			// With files the body is capped at 4 lines, without files at 8.
			int maxLine = 0;
			if(fileCount > 0) {
				maxLine = minLineSize;
			} else {
				maxLine = maxLineSize;
			}
			popMsg.setMaxLines(maxLine);

			// The pixel cap matches the line cap: for example, a 40 px line height with 8 px top
			// and bottom padding and files present gives 40*4+8+8 = 176 px.
			if(fileCount > 0) {
				popMsg.setMaxHeight(
						(popMsg.getLineHeight() *  minLineSize)  +
						popMsg.getPaddingTop() +
						popMsg.getPaddingBottom());
			} else {
				popMsg.setMaxHeight(
						(popMsg.getLineHeight() *  maxLineSize)  +
						popMsg.getPaddingTop() +
						popMsg.getPaddingBottom());
			}
		} catch (Exception e) {
			// Errors are recorded, and the row stays partly bound instead of crashing the list.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * Inflates the row with attachToRoot false so the list can attach it; if inflation throws, the
	 * error is recorded and null is returned.
	 */
	@Override
	public View newView(Context context, Cursor c, ViewGroup vg) {
		View v = null;
		try {
			String service = Context.LAYOUT_INFLATER_SERVICE;
			v = ((LayoutInflater) context.getSystemService(service)).inflate(R.layout.withpop_withpoproom_list_row, vg, false);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return v;
	}

}
