/*
 * Saves the recommended friends from a server message in the local friend store, then tells
 * listeners to refresh. All work runs from the constructor: it parses the friendsInfo array and
 * builds a FriendModel for each entry, with status "5" and the current account sequence. Each
 * model is saved through FriendModel.inputFriend before the refresh broadcast goes out. When the
 * phone number matches a contact, the contact's name is preferred over the server's nickname.
 */
package com.mellevan.withsea.service.broadcast;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.protocol.friend.AddFriendResultDataBody;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSRecommendFriendBroadcast
{

	private Context ctx;
	private JSONObject jobj;
	private WSService service;
	public WSSRecommendFriendBroadcast(Context ctx, JSONObject jobj, WSService service) throws WSException
	{
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
		// Creating the object does all the work, so failures surface as WSException from the
		// constructor.
		doProcess();
	}
	
	private void doProcess() throws WSException
	{
		try
		{
			// Friends are saved before the broadcast so refreshing receivers find them. If an
			// entry fails, the entries before it stay saved and no broadcast is sent.
			inputFriend();
			doBroadcast();
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	
	private void inputFriend() throws WSException
	{
		try
		{
			JSONArray jarr = JSONUtil.getBodyJSONArray(jobj, "friendsInfo");
			for(int idx = 0; idx < jarr.length(); idx++)
			{
				JSONObject friendInfo = jarr.getJSONObject(idx);			
				// Gson maps each element onto AddFriendResultDataBody; fields missing from the
				// JSON come back null.
				AddFriendResultDataBody md = new Gson().fromJson(friendInfo.toString(), AddFriendResultDataBody.class);
				String friendID = md.friendID;
				String friendSeq = md.friendSeq;
				String name = md.name;
				String nickname = md.nickname;
				String phone = md.phone;
				String phone_nation = md.phone_nation;
				String profilemessage = md.profilemessage;
				
				FriendModel fm = new FriendModel();
				fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
				fm.setFRIENDSEQ(friendSeq);
				fm.setID(friendID);
				fm.setISFAVORITE("N");
				fm.setLASTPLACE("");
				fm.setLASTPLACEDATE("");
				fm.setNAME(name);
				// The nickname is set only when a phone number exists, and the contact name wins
				// over the server nickname. With no phone, the nickname is never set.
				if(phone != null && !phone.equals(""))
				{
					String phoneNickName = getPhoneNickName(phone);
					if(phoneNickName == null)
					{
						fm.setNICKNAME(nickname);
					}
					else
					{
						fm.setNICKNAME(phoneNickName);
					}
				}
				fm.setPHONE(phone);
				fm.setPHONE_NATION(phone_nation);
				fm.setPHOTOCODE("");
				fm.setPROFILEMESSAGE(profilemessage);
				fm.setSTATUS("5");
				FriendModel.inputFriend(fm);
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	
	private void doBroadcast()
	{
		Intent itnt = new Intent("com.mellevan.RECOMMEND_FRIEND_REFRESH_INTENT");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
	
	public String getPhoneNickName(String phoneNumber)
	{
		String userName = null;

		// Looks the number up through PhoneLookup, which needs the READ_CONTACTS permission.
		// Returns the first match's display name, or null when nothing matches or no cursor comes
		// back.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));

		String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};

		Cursor cursor = ctx.getContentResolver().query(uri,projection,null,null,null);

		if (cursor!= null) 
		{
			if (cursor.moveToFirst()==true) 
			{
				userName = cursor.getString(0);
			}                    
			cursor.close();
		}
        return userName;
	}
}
