/*
 * Screen for finding and inviting friends through a tabbed pager. Place "MPS" gets two tabs and no
 * arrow buttons; any other place gets four tabs, with live counts on the recommend and
 * may-be-known tabs. setViewPager must run before setSearchEdit and setMoveButton, because it
 * assigns mSlidingTabLayout. Invite candidates arrive in one of two ways. Off shore, the device's
 * numbers are joined with "|" and passed straight to makeInfo. On shore, an InviteFriendWorker is
 * sent and the numbers come back through a broadcast. Also on shore, a background task loads the
 * may-be-known list, and a thread then downloads each profile picture, with a handler refreshing
 * the list after every success.
 */
package com.mellevan.withsea.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.PermissionChecker;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendInviteModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.more.serviceworker.InviteFriendWorker;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidatorMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 친구 추가 화면
 */
@PremiumChangeCant
public class FriendAddActivity extends FriendInviteActivity {
	private ImageView prevBtn;
	private ImageView nextBtn;

	private EditText searchEdit;

	private FriendAddPagerAdapter tabAdapter;
	private FriendAddTabLayout mSlidingTabLayout;
	/**
	 * Static, so it is shared by all instances. It is replaced each time MayBeFriendAsyncTask
	 * finishes, and the picture thread posts to whichever handler is current at that moment.
	 */
	private static Handler handler;

	private WSDisabledValidatorMenu validator = null;
	private MenuItem confirmBtn = null;

	/**
	 * onCreate
	 * @param savedInstanceState saved Instance State
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//layout setting
		try{

			setContentView(R.layout.friend_add_friend_activity);
			setBackTitle(getString(R.string.title_activity_add_friend));
			// Removes the action bar shadow so it sits flush with the tab strip below.
			getSupportActionBar().setElevation(0);


			// View binding
			setView();

			setViewPager();
			setSearchEdit();
			setMoveButton();

			// On shore only, this shows the wait dialog and registers InviteFriendReceiver. The
			// shore branch of requestInvite depends on that receiver to get the numbers back, so
			// this call must come before it.
			if("SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
				refreshMaybeKnown();
			}
			requestInvite();
			registReceiver();
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}

	}

	/**
	 * Runs when a may-be-known person has been added. It shows a confirmation, then, on shore
	 * only, removes that person from the tab using the wrapper in the "fmmw" extra.
	 */
	private BroadcastReceiver refreshMaybeKnown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				WSAlert.show(FriendAddActivity.this, R.string.msg_friend_added);

				FriendModelMayBeFriendWrapper fmmw = (FriendModelMayBeFriendWrapper) intent.getSerializableExtra("fmmw");
				if("SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
					tabAdapter.removeMayBeFriend(fmmw);
				}
			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
		}
	};

	//친구 추가 결과 수신하는 리시버
	private BroadcastReceiver addFriendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = null;
			try{
				String status = intent.getStringExtra("status");
				String requestId = intent.getStringExtra("requestId");
				// Looks up the stored request by its id, so the matching entry can be removed from
				// the pager below.
				FriendAddRequestModel farm = FriendAddRequestModel.getModel(requestId);

				// Status "02" means waiting for approval and "03" means no matching request. Any
				// other status shows no alert, but the request is still removed from the tab. A
				// missing status extra throws here and skips the removal.
				if(status.equals("02")) { //승인대기
					msg = getString(R.string.msg_add_friend);
				}else if(status.equals("03")) { //일치하는 요청 없음
					msg = getString(R.string.msg_not_exist_id);
				}


				if(msg != null){
					WSAlert.show(FriendAddActivity.this, msg);
				}

				tabAdapter.removeFriendAddById(farm);

			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
		}
	};

	/**
	 * 리시버 등록 시작
	 * @throws WSException exception
	 */
	private void registReceiver() throws WSException{
		try{
			// Registered only after the pager exists, since both receivers call into tabAdapter.
			registWSReceiver(refreshMaybeKnown, new IntentFilter("com.mellevan.MAYBE_KNOWN_FRIENDS_REMOVE_INTENT"));
			registWSReceiver(addFriendResultReceiver, new IntentFilter("com.mellevan.ADD_FRIEND_INTENT"));
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	/**
	 * 아는사람일수 있는사람 데이터 다시 가져오는 메소드
	 */
	private void refreshMaybeKnown(){
		try{
			//데이터 수신 대기
			inviteReceiver();

			//리스트 뷰 데이터 셋팅
			new MayBeFriendAsyncTask(this).execute();
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	/**
	 * view 바인딩
	 * @throws WSException exception
	 */
	private void setView() throws WSException{
		try{
			searchEdit = (EditText)findViewById(R.id.search_edit);
			prevBtn = (ImageView) findViewById(R.id.prev_btn);
			nextBtn = (ImageView) findViewById(R.id.next_btn);
			// In "MPS" mode only two tabs exist, so the paging arrows are hidden.
			if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
				prevBtn.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
			}else{
				prevBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	/**
	 * 서치 edit
	 * @throws WSException
	 */
	private void setSearchEdit() throws WSException {
		try {
			// mSlidingTabLayout is assigned in setViewPager, so this call has to come after it.
			mSlidingTabLayout.setSearchEdit(searchEdit);
		} catch (Exception ex) {
			throw new WSException(ex);
		}
	}

	/**
	 * 좌우 버튼
	 * @throws WSException
	 */
	private void setMoveButton() throws WSException {
		try {
			mSlidingTabLayout.setMoveButton(prevBtn, nextBtn);
		} catch (Exception ex) {
			throw new WSException(ex);
		}
	}

	/**
	 * set View page
	 * @throws WSException exception
	 */
	private void setViewPager() throws WSException {
		try {
			ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
			// mConnection comes from the parent activity; the adapter uses it for its own service
			// work.
			tabAdapter = new FriendAddPagerAdapter(this, mConnection);

			//MPS일 경우 탭 2개
			if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
				// Two tabs for "MPS". The count listeners below are registered only in the
				// four-tab case, because the tabs they update exist only there.
				tabAdapter.setCount(2);
			}else{
				tabAdapter.setCount(4);
				//친구추가 > 아는사람일 수도 있는 사람 수 변경 시 탭 카운트 갱신
				tabAdapter.setOnMayBeFriendCountChangeListener(new FriendAddPagerAdapter.OnMayBeFriendCountChangeListener() {
					@Override
					public void onChane(int maybeFriendCount) {
						try{
							// Tab index 1 shows the may-be-known count; index 0 shows the
							// recommend count in the listener below.
							mSlidingTabLayout.setTabCnt(1, maybeFriendCount);
						}catch(Exception ex){
							WSUtil.saveExceptionInfo(ex);
						}
					}
				});

				//친구추가 > 추천 친구 수 변경 시 탭 카운트 갱신
				tabAdapter.setOnRecommendFriendCountChangeListener(new FriendAddPagerAdapter.OnRecommendFriendCountChangeListener() {
					@Override
					public void onChane(int recommendCount) {
						try{
							mSlidingTabLayout.setTabCnt(0, recommendCount);
						}catch(Exception ex){
							WSUtil.saveExceptionInfo(ex);
						}
					}
				});

			}


			mViewPager.setAdapter(tabAdapter);

			//그룹메뉴 셋팅
			mSlidingTabLayout = (FriendAddTabLayout) findViewById(R.id.sliding_tabs);
			mSlidingTabLayout.setViewPager(mViewPager);


		} catch (Exception ex) {
			throw new WSException(ex);
		}
	}

	/**
	 * 초대 데이터 수신 대기
	 * @throws WSException
	 */
	private void inviteReceiver() throws WSException {
		try {
			// The wait dialog is kept in the parent's field so that InviteFriendReceiver can
			// dismiss it once the numbers arrive; 10000 is passed as the dialog's limit.
			ringProgressDialog = new WSProgressDialog().show(FriendAddActivity.this, getResources().getString(R.string.msg_wait_for_a_minute), getResources().getString(R.string.msg_receive_data), true, 10000);
			registWSReceiver(InviteFriendReceiver, new IntentFilter("com.mellevan.INVITE_FRIEND_INTENT"));

		} catch (Exception ex) {
			throw new WSException(ex);
		}
	}

	/**
	 * make info
	 * @param str is string
	 */
	private void makeInfo(String str) {
		String[] phones;

		try{
			// StringUtils.split drops empty tokens, so "a||b" gives two numbers. A null input
			// gives null, and the loop below then throws into the catch, leaving the invite tab
			// unchanged.
			phones = StringUtils.split(str, "|");

			ArrayList<ContactInfoBucket> inviteList = new ArrayList<ContactInfoBucket>();
			ArrayList<ContactInfoBucket> localData = getContactInfoList();
			List<String> retList = FriendInviteModel.getSendedList();

			// Each received number is compared with every local contact as an exact string. A
			// number shared by two contacts adds both, and a number received twice adds the same
			// contact twice.
			for(String aStr : phones){
				for(int j = 0; j < localData.size(); j++){
					if(localData.get(j).phone.equals(aStr)){
						ContactInfoBucket Info = localData.get(j);

						// Marks contacts that were already invited and counts the invitations. For
						// example, a sent list of ["A","B","A"] with contact phone "A" gives
						// sended true and count 2.
						if(retList.contains(Info.phone)) {
							Info.sended = true;
							Info.count = Collections.frequency(retList, Info.phone);
						}else {
							Info.sended = false;
						}

						inviteList.add(Info);
					}
				}
			}

			// Replaces the invite tab's list in one call, after all matches are collected.
			tabAdapter.setiInviteContactList(inviteList);
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	/**
	 *get name & phoneNumber from contact
	 * @return list
	 * @throws WSException exception
	 */
	//주소록 수신
	public ArrayList<ContactInfoBucket> getContactInfoList()  throws WSException{

		try {
			ArrayList<Integer> except = null;

			//getContactInfo
			ArrayList<ContactInfoBucket> Info = WSUtil.getContactInfoList(except);

			return Info;

		} catch (Exception ex) {
			throw new WSException(ex);
		}
	}

	/**
	 * 연락처를 기반으로 초대 요청
	 * @throws WSException exception
	 */
	private void requestInvite() throws WSException {
		try{

			// Any place other than "SHORE", including "MPS", uses the local contact numbers
			// directly. On shore, the worker runs through the service connection and its result
			// comes back to InviteFriendReceiver.
			if(!WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")){
				String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");
				makeInfo(phonesStr);
			}else{
				InviteFriendWorker worker = new InviteFriendWorker(FriendAddActivity.this);
				mConnection.work(worker);
			}


		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	/**
	 * Receives the "|"-joined numbers from the invite worker, closes the wait dialog first, then
	 * builds the invite list with the same matching as the off-shore path.
	 */
	private BroadcastReceiver InviteFriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (ringProgressDialog != null)
					ringProgressDialog.dismiss();

				String phoneNumber = intent.getStringExtra("phoneNumber");

				makeInfo(phoneNumber);

			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
		}
	};

	/**
	 * 퍼미션 요청에 대한 응답을 받으면...
	 * @param requestCode requestcode
	 * @param permissions string array
	 * @param grantResults int array
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
		try{
			PermissionChecker.getInstance().procResult(FriendAddActivity.this, requestCode, permissions, grantResults, new PermissionChecker.PermissionCheckerCompleteListener() {
				@Override
				public void onComplete(boolean ret, final PermissionChecker.PermissionE permE) {
					try{
						if(ret){
							// Only a granted SMS permission triggers the adapter's pending send;
							// other grants and all denials do nothing here.
							if(PermissionChecker.PermissionE.getByValue(requestCode) == PermissionChecker.PermissionE.SMS){
								tabAdapter.sendSMSByPermission();
							}
						}
					}catch(Exception ex){
						WSUtil.saveExceptionInfo(ex);
					}
				}
			});
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(ex);
		}
	}

	/**
	 * sms 송신 처리 후 응답을 처리하기 위해...
	 * @param requestCode requestcode
	 * @param resultCode result code
	 * @param data Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1234 is handled as the return from sending an SMS. The result code is not
		// checked, so the phone saved in lastSmsRequestPhone is refreshed in the invite list even
		// when the user backs out.
		if(requestCode == 1234){
			try {
				String phone = WSUtil.getStatus(WSStatusTypeEnum.lastSmsRequestPhone);
				tabAdapter.refreshiInviteContactListAfterSend(phone);
			} catch (Exception ex) {
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
		}
	}


	/**
	 * 아는 사람일수는 있는 사람 정의
	 */
	private static class MayBeFriendAsyncTask extends AsyncTask<Void, Void, ArrayList<FriendModelMayBeFriendWrapper>> {

		/**
		 * Held weakly so the running task does not keep a closed activity in memory.
		 */
		private WeakReference<FriendAddActivity> activity;

		/**
		 * constructor
		 * @param activity FriendAddActivity instance
		 */
		MayBeFriendAsyncTask(FriendAddActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		/**
		 * dobackground impl
		 * @param param void
		 * @return list
		 */
		@Override
		protected ArrayList<FriendModelMayBeFriendWrapper> doInBackground(Void...param) {

			ArrayList<FriendModelMayBeFriendWrapper> ret = new ArrayList<FriendModelMayBeFriendWrapper>();

			try {

				WSWebServiceManager WSM = new WSWebServiceManager();

				WSM.addParam("work", "MayBeFriendList");
				WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));

				// The response is parsed as a JSON array, and each element's fields are read
				// through JSONUtil.getBodyValue.
				String response = WSM.requestWebService();

				JSONArray jarr = new JSONArray(response);

				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jObj = jarr.getJSONObject(i);

					String mayBeFriendSeq = JSONUtil.getBodyValue(jObj, "mayBeFriendSeq");
					String userName = JSONUtil.getBodyValue(jObj, "userName");
					String shareCnt = JSONUtil.getBodyValue(jObj, "shareCnt");


					// Each entry becomes a FriendModel for the current account, with the user name
					// used as both name and nickname and the partner and favorite flags set to
					// "N"; shareCnt travels alongside it in the wrapper.
					FriendModel fm = new FriendModel();
					fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
					fm.setFRIENDSEQ(mayBeFriendSeq);
					fm.setNAME(userName);
					fm.setNICKNAME(userName);
					fm.setISPARTNER("N");
					fm.setISFAVORITE("N");

					FriendModelMayBeFriendWrapper data = new FriendModelMayBeFriendWrapper(fm, shareCnt);

					ret.add(data);

				}
			} catch (Exception ex) {
				// A failure partway through still returns the items parsed so far; an error on the
				// third element yields a list of two.
				WSUtil.saveExceptionInfo( new WSException(ex));
			}

			return ret;
		}

		/**
		 * on post execute impl
		 * @param result list
		 */
		@Override
		protected void onPostExecute(final ArrayList<FriendModelMayBeFriendWrapper> result) {
			try {
				activity.get().tabAdapter.setMayBeFriendListData(result);

				// Created in onPostExecute, which runs on the UI thread, so its messages are
				// handled there and it can update the list.
				handler = new FileTransferHandler(activity.get());

				// Downloads pictures one at a time on a separate thread. Each transfer that
				// returns "ok" posts an empty message, so the list refreshes once per successful
				// picture.
				new Thread(new Runnable(){
					public void run(){
						try{

							FriendModelMayBeFriendWrapper fm;

							for(int i = 0; i < result.size(); i++) {
								fm = result.get(i);

								String friendSeq = fm.getFriendModel().getFRIENDSEQ();
								WSFileTransfer transfer = FriendModel.getProfilePicWorker(friendSeq);

								if (transfer.startTransfer().equals("ok")) {
									handler.sendMessage(handler.obtainMessage());
								}
							}

						}catch(Exception ex){
							WSUtil.saveExceptionInfo(new WSException(ex));
						}
					}
				}).start();

			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}
	}

	/**
	 * Handler class
	 */
	private static class FileTransferHandler extends Handler {

		private WeakReference< FriendAddActivity > activity;

		/**
		 * constructor
		 * @param activity FriendAddActivity instance
		 */
		FileTransferHandler(FriendAddActivity activity) {
			this.activity = new WeakReference < FriendAddActivity > (activity);
		}

		/**
		 * handle message impl
		 * @param msg Message instanse
		 */
		@Override public void handleMessage(Message msg){

			try{
				// Redraws the may-be-known list so the pictures downloaded so far appear.
				activity.get().tabAdapter.refreshMayBeFriendList();
			}catch(Exception ex){
				WSUtil.saveExceptionInfo(new WSException(ex));
			}
		}
	}
}
