/*
 * Sends the add-by-phone request: doWork creates an AddFriendByPhoneNumberRequestMessenger with
 * the values stored by init and passes it to WSService.serviceWork. init must be called before
 * doWork.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class AddFriendByPhoneNumberRequestWorker implements WSSWorker {
	private Context ctx;

	private String accountSeq;
	private String phoneNumber;	

	public AddFriendByPhoneNumberRequestWorker( Context ctx ) {
		this.ctx = ctx;
	}

	public void init( String accountSeq, String phoneNumber ) {
		this.accountSeq = accountSeq;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void doWork( WSService ws ) {
		try {
			AddFriendByPhoneNumberRequestMessenger messenger = new AddFriendByPhoneNumberRequestMessenger( ctx );
			messenger.init( accountSeq, phoneNumber );

			// Any failure is recorded through saveExceptionInfo and not rethrown, so the caller
			// sees no error.
			ws.serviceWork( messenger );
		} catch( Exception e ) {
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
	}
}
