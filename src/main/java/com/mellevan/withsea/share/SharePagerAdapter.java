/*
 * Builds a two-page pager for sharing content that arrived through a send intent. Page 0 lists
 * friends with check boxes and a search filter, and page 1 lists chat rooms with a single
 * selection. The host calls shareWithFriend or shareChatRoom, which read the selection flags
 * stored on the list models, so the matching page must have been built first. Friends are turned
 * into room sequences by sendData, and sendDataToRoom then either queues text message workers on
 * the connection or hands images to FileSendAsyncTask. goToRoom opens the resulting room and
 * finishes the activity, either directly or from the task's onPostExecute.
 */
package com.mellevan.withsea.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gallery.ImageQuality;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkFileMessagePutter;
import com.mellevan.withsea.withtalk.WithTalkFilePutter;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileMessageWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkInviteWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkMessageWorker;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

class SharePagerAdapter extends PagerAdapter {

	/**
	 * Caches each page's view by position so instantiateItem builds a page only once; because
	 * destroyItem does nothing, cached views stay attached to the container.
	 */
	private SparseArray<View> viewBox = new SparseArray<View>();

	/**
	 * Filled by makeFriendTab and read by shareWithFriend; it stays null until page 0 has been
	 * built.
	 */
	private ArrayList<FriendModel> friendItems;
	/**
	 * Filled by makeChatRoomTab and read by shareChatRoom; it stays null until page 1 has been
	 * built.
	 */
	private ArrayList<WithTalkRoomListModel> withTalkRoomitems;

	protected WSAppCompatActivity activity;
	protected WSSConnection mConnection;

	SharePagerAdapter(WSAppCompatActivity _activity, WSSConnection connection) {
		this.activity = _activity;
		this.mConnection = connection;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return arg1 == arg0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions other than 0 and 1, or a failed string lookup, give an empty title.
		String retvalue = "";

		try {
			Context ctx = WithSeaApp.getContext();
			switch (position) {

				case 0:
					retvalue = ctx.getString(R.string.title_activity_share);

					break;
				case 1:
					retvalue = ctx.getString(R.string.title_activity_share);

					break;
			}
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return retvalue;
	}

	@Override
	public Object instantiateItem(ViewGroup box, int pos) {
		View view = null;

		try {
			View retView = viewBox.get(pos);
			// A cached view is returned without calling addView again, since it is still in the
			// container.
			if (retView != null) return retView;

			Context context = activity;
			LayoutInflater li = activity.getLayoutInflater();

			// For a position other than 0 or 1, makeTabs hands back the null view that was passed
			// in.
			view = makeTabs(box, pos, view, context, li);

			box.addView(view);

			viewBox.put(pos, view);
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

		return view;
	}

	// tap 화면 구성
	private View makeTabs(ViewGroup box, int pos, View view, Context context, LayoutInflater li) throws Exception, WSException {
		if(pos == 0) {
			view = makeFriendTab(box, context, li);
		} else if(pos == 1) {
			view = makeChatRoomTab(box, context, li);
		}
		return view;
	}

	// 친구 리스트
	private View makeFriendTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
		try{
			View view = li.inflate(R.layout.share_share_friend, box, false);
			final ListView lv = (ListView) view.findViewById(R.id.f_list);

			//친구 리스트 가져오기
			friendItems = (ArrayList<FriendModel>)FriendModel.getFriendList("1");
			final ShareFriendArrayAdapter adapter = new ShareFriendArrayAdapter(context, friendItems, mConnection);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void	onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					FriendModel fm = (FriendModel)adapterView.getItemAtPosition(position);
					// Flips the model flag and the row's check box together so the two stay in
					// step.
					if (fm.getISCHECKED()) {
						((CheckBox) view.findViewById(R.id.friend_check)).setChecked(false);
						fm.setISCHECKED(false);
					} else {
						((CheckBox) view.findViewById(R.id.friend_check)).setChecked(true);
						fm.setISCHECKED(true);
					}
				}
			});

			lv.setAdapter(adapter);

			EditText searchEdit = (EditText) view.findViewById(R.id.search_edit);
			searchEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// 사용하지 않음.
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 사용하지 않음.
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Scrolls to the top before filtering so the filtered result is shown from its
					// first row.
					lv.smoothScrollToPosition(0);
					ShareFriendArrayAdapter adapter = (ShareFriendArrayAdapter) lv.getAdapter();
					adapter.getFilter().filter(s);
				}
			});

			return view;
		} catch(Exception e) {
			throw new WSException(e);
		}
	}

	// 친구 공유 이벤트 처리
	public void shareWithFriend() {
		try{
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			ArrayList<String> list = new ArrayList<>();
			// If page 0 was never built, friendItems is null, and the resulting exception is
			// recorded by the catch below.
			for (FriendModel fm : friendItems) {
				if (fm.getISCHECKED()) {
					list.add(fm.getFRIENDSEQ());
				}
			}

			// 선택한 사람 없으면 종료
			if (list.isEmpty()) {
				WSAlert.show(activity, R.string.msg_share_select_for_share_friend);
			} else {
				// Without ACTION_SEND and a non-null type, nothing is sent even when friends are
				// selected.
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					// 선택한 사람이 있으면서, 메시지(tet or photo) 가 공유 Intent 이면,
					// 이어서 공유 될 수 있게 
					sendDataToFriend(list);
				}
			}
		} catch(Exception e){
			WSUtil.saveExceptionInfo(e);
		}
	}

	// 채팅방 리스트
	private View makeChatRoomTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
		try{
			View view = li.inflate(R.layout.share_share_chatroom, box, false);
			final ListView lv = (ListView) view.findViewById(R.id.c_list);
			withTalkRoomitems = WithTalkRoomModel.getRoomsForList("", WithTalkRoomAdapterManager.WiTalkRoomListType.CHAT);
			ShareChatRoomArrayAdapter adapter = new ShareChatRoomArrayAdapter(context, R.layout.share_share_chatroom_row, withTalkRoomitems);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void	onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Clears every room before checking the tapped one, so at most one room is
					// checked at a time.
					for (WithTalkRoomListModel m : withTalkRoomitems) {
						m.setISCHECKED(false);
					}
					WithTalkRoomListModel wm = (WithTalkRoomListModel)adapterView.getItemAtPosition(position);
					wm.setISCHECKED(true);
					((ArrayAdapter)adapterView.getAdapter()).notifyDataSetChanged();
				}
			});

			return view;
		} catch(Exception e) {
			throw new WSException(e);
		}
	}

	// 채팅 공유 이벤트 처리
	public void shareChatRoom() {
		try{
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			WithTalkRoomListModel roomModel = null;
			// The loop keeps the last checked room; the click listener makes sure there is at most
			// one.
			for (WithTalkRoomListModel m : withTalkRoomitems) {
				if (m.getISCHECKED()) {
					roomModel = m;
				}
			}

			// 선택한 방이 없으면 종료
			if (roomModel == null) {
				WSAlert.show(activity, R.string.msg_share_select_for_share_chatroom);
			} else {
				ArrayList<String> roomseqs = new ArrayList<>();
				roomseqs.add(roomModel.getROOMSEQ());
				// A null result, as for images, makes goToRoom return at once; the task enters the
				// room later.
				String roomseq = sendDataToRoom(type, intent, roomseqs, roomModel.getROOMKIND());
				goToRoom(roomseq);
			}
		} catch(Exception e){
			WSUtil.saveExceptionInfo(e);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	// 친구들에 대한 공유 함수
	private void sendDataToFriend(final ArrayList<String> friendSeqs) throws WSException {
		try{
			// With three friends a dialog offers a group or private share; with one friend a
			// private share starts directly. shareWithFriend never passes an empty list.
			if(friendSeqs.size() > 1){
				ShareMenuDialog dialog = new ShareMenuDialog(activity);
				dialog.setOnSelectListener(new ShareMenuDialog.OnSelectListener() {
					@Override
					public void onSelect(String id) {
						try{
							// Ids other than "G" and "P" send nothing.
							switch (id) {
								case "G":
									String roomSeq = sendData(friendSeqs, "G");
									goToRoom(roomSeq);
									break;
								case "P":
									roomSeq = sendData(friendSeqs, "P");
									goToRoom(roomSeq);

									break;
							}
						} catch(Exception e){
							WSUtil.saveExceptionInfo(e);
						}
					}
				});

				dialog.show();
			} else {
				String roomSeq = sendData(friendSeqs, "P");
				goToRoom(roomSeq);
			}
		} catch(Exception e){
			throw new WSException(e);
		}
	}
	
	// 친구 리스트 sharing 공유 함수
	private String sendData(ArrayList<String> friendSeqs, String withTalkRoomKind) throws WSException {
		try{
			String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			String roomSeq;
			ArrayList<String> roomSeqs = new ArrayList<>();
			// Private mode calls createRoom once per friend with a one-element list and that
			// friend's existing room sequence. For example, friends [a, b] give two rooms in
			// roomSeqs.
			if(withTalkRoomKind.equals("P")){
				for(String friendSeq : friendSeqs){
					String existRoomSeq = WithTalkRoomModel.getRoomSeq(friendSeq);
					ArrayList<String> fs = new ArrayList<>();
					fs.add(friendSeq);
					roomSeq = WithTalkRoomModel.createRoom(accountSeq, fs, existRoomSeq, "P", "Y");
					roomSeqs.add(roomSeq);
				}
			} else if(withTalkRoomKind.equals("G")){
				// Group mode creates one room with no members and queues an invite worker for all
				// friends. It then pauses 500 ms on the calling thread before the content is sent.
				roomSeq = WithTalkRoomModel.createRoom(accountSeq, new ArrayList<String>(), null, "G", "Y");
				WithTalkInviteWorker worker = new WithTalkInviteWorker(roomSeq, friendSeqs);
				mConnection.work(worker);
				roomSeqs.add(roomSeq);
				Thread.sleep(500);
			}

			Intent intent = activity.getIntent();
			String type = intent.getType();

			return sendDataToRoom(type, intent, roomSeqs, withTalkRoomKind);
		} catch(Exception e){
			throw new WSException(e);
		}
	}

	// 채팅방 공유 함수
	private String sendDataToRoom(String type, Intent intent, ArrayList<String> roomSeqs, String roomKind) throws WSException {
		try{
			// The progress ring is hidden by the handler after 10000 ms whatever the outcome. It
			// is also hidden by goToRoom or by onPostExecute.
			activity.showRingProgressServerRequest();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						activity.disableRingProgress();
					} catch(Exception e){
						WSUtil.saveExceptionInfo(e);
					}
				}
			}, 10000);
			// A null type makes the switch throw NullPointerException, which is wrapped in
			// WSException. Any type not listed sends nothing and falls through to return the first
			// room.
			switch (type) {
				case "text/plain":
					String msg = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
					// Each room gets its own message worker carrying the same text.
					for (String roomSeq : roomSeqs) {
						WithTalkMessageWorker msgWorker = new WithTalkMessageWorker(activity);
						msgWorker.init(msg, roomSeq, roomKind, null, null);
						mConnection.work(msgWorker);
					}
					break;
				case "image/*":
				case "image/jpeg":
					// Images are sent off the UI thread; returning null makes goToRoom do nothing
					// now, and the task's onPostExecute enters the room once sending succeeds.
					new FileSendAsyncTask(this).execute(roomSeqs);
					return null;
			}

			// Only the first room is entered even when several private rooms received the text; an
			// empty list throws here.
			return roomSeqs.get(0);
		} catch(Exception e){
			throw new WSException(e);
		}
	}

	// 전송 후 입장
	private void goToRoom(String roomseq) throws WSException {
		if (roomseq == null) return;
		try{
			activity.disableRingProgress();
			Intent targetIntent = new Intent(activity, WithTalkRoomActivity.class);
			// NEW_TASK with CLEAR_TOP starts the room screen, clearing any activities above an
			// existing room screen in its task.
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			targetIntent.putExtra("roomseq", roomseq);
			targetIntent.putExtra("notification", "Y");
			activity.startActivity(targetIntent);

			// Finishing removes the share screen so Back does not return to it.
			activity.finish();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Sends the shared image off the main thread to every room in the list. It returns the room to
	 * open, or null on failure. The adapter is held weakly, so a collected adapter surfaces as an
	 * exception that the catch blocks record.
	 */
	private static class FileSendAsyncTask extends AsyncTask<ArrayList<String>, Void, String> {

		WeakReference<SharePagerAdapter> adapter;

		FileSendAsyncTask(SharePagerAdapter adapter){
			this.adapter = new WeakReference<>(adapter);
		}

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			InputStream in = null;
			WithTalkModel wtm = null;
			try {
				Intent intent = adapter.get().activity.getIntent();
				Uri uri = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);

				Random rannum = new Random();
				SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
				String dateText = filedateformat.format(new Date());

				// The path is the external cache directory plus a number from 0 to 9999 and a
				// 17-digit timestamp. For example, 42 followed by the timestamp digits. The same
				// path is rewritten for every room in the loop.
				String savePath = WithSeaApp.getContext().getExternalCacheDir() + "/" + rannum.nextInt(10000) + dateText;
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();

				Bitmap bitmap;
				ExifInterface exif;
				// content URI 인 경우 temp file 을 생성하여, 재작업
				// 그 외 Uri 인 경우, 경로를 바로 사용
				if (uri.getScheme() != null && uri.getScheme().equals("content")) {
					in = adapter.get().activity.getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
					FileHelper.bitmapCopy(bitmap, savePath);
					exif = new ExifInterface(savePath);
				} else {
					// For other schemes the URI path is read directly, but only after its
					// canonical form is checked to lie outside the app's data directory.
					if (isInAppDataDir(new File(uri.getPath()))) {
						throw new SecurityException("Unsupported stream location: " + uri);
					}
					exif = new ExifInterface(uri.getPath());
					bitmap = BitmapFactory.decodeFile(uri.getPath(), bmOptions);
				}

				String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				// An absent tag or value 1 (ORIENTATION_NORMAL) leaves the bitmap unrotated. A
				// non-numeric value makes parseInt throw, which returns null from the task.
				if (exifOrientation != null && Integer.parseInt(exifOrientation) != ExifInterface.ORIENTATION_NORMAL) {
					bitmap = WSUtil.getRotateBitmap(bitmap, exifOrientation);
				}

				for (String roomSeq : params[0]) {
					// Writes the possibly rotated bitmap to savePath and points uri at it, so
					// WithTalkFilePutter reads that copy rather than the source stream.
					FileHelper.bitmapCopy(bitmap, savePath);
					uri = Uri.parse(savePath);
					WithTalkFileMessagePutter fmp = new WithTalkFileMessagePutter();
					// The message row is created first so its msgseq can link the stored file
					// info, the size update and the transfer worker.
					String msgseq = fmp.inputWithTalkMessage(WithSeaApp.getContext(), roomSeq, "05");
					// The key is the account sequence followed by the current milliseconds. The
					// same key goes into the transfer parameters and the worker.
					String fileKey = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + new Date().getTime();

					// 파일을 내부로 옮기기 위해 WithTalkFilePutter 에 uri 를 준다.
					WithTalkFilePutter fp = new WithTalkFilePutter(WithSeaApp.getContext(), "WFTG_B", uri);
					fp.makeThumbNail();
					fp.saveFile(ImageQuality.GENERAL);

					String filePath = fp.getSaveFilePath();
					String fileName = fp.getSaveFileName();
					long fileSize = fp.getSaveFileSize();

					// DB에 해당 파일 정보를 넣는다.
					fmp.inputDBFileInfo(WithSeaApp.getContext(), roomSeq, "WFTG_B", fileName, filePath, msgseq);
					WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomSeq, msgseq);

					wtfm.setFILESIZE(fileSize + "");
					WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.NORMAL);

					WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.SEND);
					fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
					fileTransfer.addParam("fileKind", "WFTG_B");
					fileTransfer.addParam("workType", "fileSend");
					fileTransfer.addParam("isImage", "Y");
					fileTransfer.addParam("fileKey", fileKey);

					// The transfer is started before the file message worker is queued on the
					// connection.
					fileTransfer.startTransfer();

					WithTalkFileMessageWorker wtfmw = new WithTalkFileMessageWorker(WithSeaApp.getContext());
					wtfmw.init(msgseq, fileKey);
					adapter.get().activity.mConnection.work(wtfmw);
				}
			} catch (Exception e) {
				// A failure for any room stops the loop; rooms already handled keep what was sent.
				// The null result makes onPostExecute only hide the progress ring.
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
				return null;
			} finally{
				if(in != null){
					try{
						in.close();
					} catch (Exception e){
						WSUtil.saveExceptionInfo(e);
					}
				}
			}

			// Returns the first room only when sending succeeded, so onPostExecute opens that
			// room; an empty list throws here instead.
			return params[0].get(0);
		}

		private static boolean isInAppDataDir(File file) throws IOException {
			// Canonical paths resolve ".." and symbolic links, so a path is judged by where it
			// really leads. With a data directory of /data/data/app, /data/data/app/files/a.jpg is
			// inside, while /data/data/appx/a.jpg is not, because the separator is appended before
			// the prefix test.
			String dataDir = new File(WithSeaApp.getContext().getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		}

		@Override
		protected void onPostExecute(String roomseq) {
			try{
				if (roomseq == null) {
					adapter.get().activity.disableRingProgress();
					return;
				}
				adapter.get().goToRoom(roomseq);
			} catch(Exception e){
				WSUtil.saveExceptionInfo(e);
			}
		}
	}
}
