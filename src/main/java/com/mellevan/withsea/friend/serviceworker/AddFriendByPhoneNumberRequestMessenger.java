/*
 * Builds the JSON message that asks the server to add a friend by phone number. init must run
 * before work, because work reads the accountSeq and phoneNumber set there; without it both are
 * null. The worker in this package creates this messenger and hands it to WSService.serviceWork.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclAddFriendByPhoneNumber;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class AddFriendByPhoneNumberRequestMessenger implements WSSMessenger {
	private Context ctx;

	private String accountSeq;
	private String phoneNumber;	

	public AddFriendByPhoneNumberRequestMessenger( Context ctx ) {
		this.ctx = ctx;
	}
	
	public void init( String accountSeq, String phoneNumber ) {
		this.accountSeq = accountSeq;
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public JSONObject work( WSSData wssd ) {
		// If WSSMessgeMaker throws, the empty object assigned below is returned rather than null,
		// and the error is recorded.
		JSONObject cbjson = null;

		try {			
			cbjson = new JSONObject();

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader( "work", "addFriendByPhoneNumberRequest" );
            // The account seq goes into both the header and the body.
            maker.setHeader( "accountSeq", accountSeq );
            maker.setBody( "accountSeq", accountSeq );
            maker.setBody( "phoneNumber", phoneNumber );
			
			// getMESSAGE receives the header and body protocol classes for this work type.
			cbjson = maker.getMESSAGE( WSPrtclHeader.class, WSPrtclAddFriendByPhoneNumber.class );
		} catch( Exception e ) {
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
		return cbjson;
	}
}
