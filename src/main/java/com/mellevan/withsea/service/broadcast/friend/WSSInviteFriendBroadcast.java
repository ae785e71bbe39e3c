/*
 * Turns a server message carrying phone numbers separated by "|" into a local in-app broadcast.
 * Creating the object runs the whole process. The numbers are first split into contact entries,
 * and only if that succeeds is the unsplit string sent to local receivers under the "phoneNumber"
 * extra.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WSSInviteFriendBroadcast {

	private Context ctx = null;
	private JSONObject jobj = null;

	public WSSInviteFriendBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
		// Processing runs inside the constructor, so a failure comes out of new as a WSException
		// and no instance is returned.
		doProcess();
	}

	/**
	 * 처리 시작
	 *
	 * @throws WSException
	 */
	private void doProcess() throws WSException {
		// Runs first, so a payload that cannot be split stops the method before any broadcast is
		// sent.
		inputFriend();
		String phoneNumber = JSONUtil.getBodyValue(this.jobj, "phoneNumbers");

		Intent itnt = new Intent("com.mellevan.INVITE_FRIEND_INTENT");
		// The raw string is passed on with its separators, e.g. "a|b" arrives as that single
		// value.
		itnt.putExtra("phoneNumber", phoneNumber);
		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
	}

	/**
	 * 전화번호 목록으로 연락처 리스트 생성
	 *
	 * @throws WSException
	 */
	private void inputFriend() throws WSException {

		try {			
			
			// StringUtils.split drops empty tokens, so "a||b" gives two entries. A null value
			// gives a null array, and reading its length then throws, which the catch turns into a
			// WSException.
			String[] str = StringUtils.split(JSONUtil.getBodyValue(this.jobj, "phoneNumbers"), "|");
			
			List<ContactInfoBucket> contactlist = new ArrayList<ContactInfoBucket>();
			
			for(int i = 0; i < str.length; i++) {
				ContactInfoBucket info = new ContactInfoBucket();
				info.phone = str[i];
				
				contactlist.add(info);
			}

		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
