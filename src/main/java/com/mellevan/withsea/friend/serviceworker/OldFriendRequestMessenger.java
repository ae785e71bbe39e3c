/*
 * Builds the oldFriendRequest message, whose only data is the logged-in account seq read from
 * WSUtil status. WSSMessgeMaker assembles it with the header class and the WSPrtclOldFriendRequest
 * body class.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclOldFriendRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class OldFriendRequestMessenger implements WSSMessenger
{
	private Context ctx;
	
	public OldFriendRequestMessenger( Context ctx )
	{
		this.ctx = ctx;
	}

	@Override
	public JSONObject work( WSSData wssd )
	{
		// Null only if the JSONObject constructor fails; if the maker throws, the empty object
		// assigned below is returned and the error is recorded.
		JSONObject cbjson = null;
		
		try
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			cbjson = new JSONObject();

			WSSMessgeMaker maker = new WSSMessgeMaker();
			maker.setHeader( "work", "oldFriendRequest" );
			maker.setHeader( "accountSeq", accountseq );
			// The same account seq fills both the header and the body.
			maker.setBody( "accountSeq", accountseq );

			cbjson = maker.getMESSAGE( WSPrtclHeader.class, WSPrtclOldFriendRequest.class );
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
		return cbjson;
	}

}
