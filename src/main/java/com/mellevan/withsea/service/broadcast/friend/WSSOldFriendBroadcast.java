/*
 * Stores one friend record from a friend-list sync message and refreshes the related screens. The
 * constructor reads every body field; isLast and the computed status are kept in static fields
 * that all instances share. Unless isLast is "E", it works out the effective status and inserts
 * the friend, taking the nickname from the device address book when a match is found. It then runs
 * the status-sync, profile and friend-request workers, posts FRIEND_INIT_INTENT when isLast is
 * "Y", and posts FRIEND_REFRESH_INTENT. PROFILE_SYNC_INTENT is posted last on any run that gets
 * that far without throwing.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.friend.serviceworker.OldFriendRequestWorker;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.json.JSONObject;

public class WSSOldFriendBroadcast {
	private JSONObject jobj = null;

	private String friendID = "";
	private String friendSeq = "";
	private String name = "";
	private String nickname = "";
	private String phone = "";
	private String phone_nation = "";
	private String profilemessage = "";
	private String photo = "";
	private String status = "";
	private String favorite = "";
	/**
	 * This field is static, so the static sendIntent and every instance see the value written by
	 * the most recently constructed instance.
	 */
	private static String isLast;
	private String isPartner = "";
	private String locationShare = "";
	private String locationView = "";
	/**
	 * Written by realFriendPresence and read by inputFriend as the status to store. It is static,
	 * so it is shared across instances.
	 */
	private static String isRealStatus;
	private static boolean isRealFriend = false;

	private WSService service;

    public WSSOldFriendBroadcast(Context ctx, JSONObject jobj, final WSService service) throws WSException {
        this.jobj = jobj;
        this.service = service;

        doProcess();
    }

	/**
	 * 처리 시작
	 * 
	 * @throws WSException
	 */
	private void doProcess() throws WSException {
		initVariable();
		
		// When isLast is "E", nothing is stored and only the profile-sync broadcast is sent.
		if(!isLast.equals("E")) {
			// realFriendPresence must come before inputFriend, because inputFriend stores the
			// status it computes.
			realFriendPresence();
			inputFriend();
			sendIntent();
			doBroadcast();	
		}
		
		doProfileSync();
	}

	/**
	 * 변수 초기화
	 * 
	 * @throws WSException
	 */
	private void initVariable() throws WSException {
	
		try {
			
			this.friendID = JSONUtil.getBodyValue(this.jobj, "friendID");
			this.friendSeq = JSONUtil.getBodyValue(this.jobj, "friendSeq");
			this.name = JSONUtil.getBodyValue(this.jobj, "name");
			this.nickname = JSONUtil.getBodyValue(this.jobj, "nickname");
			this.phone = JSONUtil.getBodyValue(this.jobj, "phone");
			this.phone_nation = JSONUtil.getBodyValue(this.jobj, "phone_nation");
			this.profilemessage = JSONUtil.getBodyValue(this.jobj, "profilemessage");
			this.photo = JSONUtil.getBodyValue(this.jobj, "photo");
			this.status = JSONUtil.getBodyValue(jobj, "status");
			this.favorite = JSONUtil.getBodyValue(jobj, "favorite");
			this.isLast = JSONUtil.getBodyValue(jobj, "isLast");
			this.isPartner = JSONUtil.getBodyValue(jobj, "isPartner");
			this.locationShare = JSONUtil.getBodyValue(jobj, "locationShare");
			this.locationView = JSONUtil.getBodyValue(jobj, "locationView");
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * 실제 친구의 존재하는지 여부
	 * 
	 * @throws WSException
	 */
	private void realFriendPresence() throws WSException {
		List<String> myPhoneNumberList = null;
		
		try {
			// Example: status "5" with phone "12345" found in the device contacts gives "1". If
			// that phone is not in the contacts, or the status is any other value, the status is
			// kept as received. Status "5" with an empty phone skips the contact lookup.
			if(this.status.equals("5") && !this.phone.equals("")) {
				myPhoneNumberList = WSUtil.getContactList();
				isRealStatus = (myPhoneNumberList.contains(this.phone) == true) ? "1" : this.status;
			} else {
				isRealStatus = this.status;
			}
			
		} catch(Exception e) {
			throw new WSException(e);
		}
	}

	
	/**
	 * 친구 INSERT
	 * 
	 * @throws WSException
	 */
	private void inputFriend() throws WSException {
		FriendModel fm = null;
		
		try {

			FriendAddRequestModel.changeStatus(this.friendID, "02");

			fm = new FriendModel();

			fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			fm.setFRIENDSEQ(this.friendSeq);
			fm.setID(this.friendID);
			// The favorite flag comes from the message here, where the add-result handler always
			// sets "N".
			fm.setISFAVORITE(this.favorite);
			fm.setLASTPLACE("");
			fm.setLASTPLACEDATE("");
			fm.setNAME(this.name);
			// isPartner defaults to "N" when the body has none, so the partner check below
			// compares a real value.
			fm.setISPARTNER(this.isPartner == null ? "N" : this.isPartner);
			// The nickname is set only when a phone is present. The address-book display name wins
			// over the message nickname. With no phone, no nickname is set here.
			if(this.phone != null && !this.phone.equals("")) {
				String phoneNickName = getPhoneNickName(this.phone);
				if(phoneNickName == null) {
					fm.setNICKNAME(this.nickname);
				} else {
					fm.setNICKNAME(phoneNickName);
				}				
			}
			fm.setPHONE(this.phone);
			fm.setPHONE_NATION(this.phone_nation);
			fm.setPROFILEMESSAGE(this.profilemessage);
			fm.setSTATUS(this.isRealStatus);

			// For partners, the friend's name replaces any nickname chosen above.
			if(fm.getISPARTNER().equals("Y")) {
				fm.setNICKNAME(this.name);
			}
			
			FriendModel.inputFriend(fm);

			// A status changed by the contacts check, for example "5" to "1", triggers a status
			// sync for this friend.
			if(!this.isRealStatus.equals(this.status)) {
				// All context-dependent calls in this class use the application context from
				// WithSeaApp.
				StatusSyncWorker statusSyncWorker = new StatusSyncWorker(WithSeaApp.getContext());
				statusSyncWorker.init(friendSeq);
				statusSyncWorker.doWork(this.service);
			}
			
			ProfileRequestWorker profilew = new ProfileRequestWorker(WithSeaApp.getContext());
			profilew.init(this.friendSeq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
			profilew.doWork(this.service);

			// A locationShare of "Y" marks this friend as sharing, and a locationView of "Y"
			// records confirmation state "03".
			if(this.locationShare.equals("Y")) {
				FriendModel.setLocationShareFriend(this.friendSeq, FriendModel.LocationShareStatus.shared);
			}

			if(this.locationView.equals("Y")) {
				FriendModel.setLocationShareFriendConfirm(this.friendSeq, "03");
			}

			Thread.sleep(100);
			
			OldFriendRequestWorker worker = new OldFriendRequestWorker(WithSeaApp.getContext());
	        worker.doWork(this.service);

		} catch(Exception e) {
			// fm is attached to the error report, and it is still null if changeStatus failed.
			throw new WSException(e).setExceptionData(fm);
		}
	}

	/**
	 * 브로드 캐스트 보냄
	 */
	private void doBroadcast() {
		Intent itnt = new Intent("com.mellevan.FRIEND_REFRESH_INTENT");
		itnt.putExtra("friendSeq", this.friendSeq);
		// isUpdated is always "Y" from this path.
		itnt.putExtra("isUpdated", "Y");
		
		LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
	}

	/**
	 * Sent without extras. It runs even when isLast is "E", because doProcess calls it outside the
	 * isLast check.
	 */
	private void doProfileSync() {
		Intent itntProfileSync = new Intent("com.mellevan.PROFILE_SYNC_INTENT");

		LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itntProfileSync);
	}

	/**
	 * 폰 번호를 통해 친구의 닉네임을 가져오자.
	 * @param phoneNumber
	 * @return
	 * @throws WSException
	 */
	public String getPhoneNickName(final String phoneNumber) throws WSException {
		// Looks the number up through the contacts phone-lookup filter URI and returns the first
		// row's display name, or null when there is no cursor or no match. The number is
		// URI-encoded so that characters such as "+" survive in the path segment.
		String userName = null;
		
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, };
			
			Cursor cursor = WithSeaApp.getContext().getContentResolver().query(uri, projection, null, null, null);
			if(cursor != null) {
			    if(cursor.moveToFirst()){
			        userName = cursor.getString(0);
			    }
			    cursor.close();
			}
		} catch(Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("phoneNumber", phoneNumber);
			
			throw new WSException(e).setExceptionData(data);
		}
		
	    return userName;
	}

	/**
	 * Static, so it reads the shared isLast. It posts FRIEND_INIT_INTENT only when that value is
	 * "Y".
	 */
	public static void sendIntent() throws WSException {
		try {

			if(isLast.equals("Y")) {
				Intent intent = new Intent("com.mellevan.FRIEND_INIT_INTENT");
				intent.putExtra("isLast", isLast);

				LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(intent);
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
}
