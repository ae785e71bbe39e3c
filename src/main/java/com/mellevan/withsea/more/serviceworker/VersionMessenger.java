package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Builds the version request sent through the service. The stored context is never read in this
 * class.
 */
public class VersionMessenger implements WSSMessenger {

    private Context ctx;

    public VersionMessenger(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public JSONObject work(WSSData wssd) {

        // Stays null if anything below throws, so callers of work get null rather than an
        // exception.
        JSONObject cbjson = null;

        try {

            //Sequence of the account sending the request
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            cbjson = new JSONObject();

            // You should use WSSMessgeMaker to make a sendable message.
            WSSMessgeMaker maker = new WSSMessgeMaker();

            // Insert the identifying name of the message.
            maker.setHeader( "work", "versionRequest" );

            // Insert the appropriate header.
            maker.setHeader( "accountSeq", accountseq );

            //getMESSAGE -> Change to a message form that can be sent and returned.
            // 1st :  WSPrtcl should be WSPrtclHeader.
            // 2nd :  No body protocol, so it is null.
            cbjson = maker.getMESSAGE(WSPrtclHeader.class, null);

        } catch ( Exception e ) {

            WSUtil.saveExceptionInfo( new WSException( e ) );

        }

        // Null when building the message failed; the exception has already been logged.
        return cbjson;

    }

}
