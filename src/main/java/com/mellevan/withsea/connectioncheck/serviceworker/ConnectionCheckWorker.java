/*
 * Sends the server a header-only "connectionCheck" request for the logged-in account through the
 * service. doWork passes WSService.serviceWork a messenger, and the message is built only when the
 * service calls its work method.
 */
package com.mellevan.withsea.connectioncheck.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Asks the server about the vessel's satellite link ("connectionCheck", header only). The answer,
 * {isConnection}, is turned into the connectionStatus by ConnectionCheckBroadcast.
 */
public class ConnectionCheckWorker implements WSSWorker {

    public ConnectionCheckWorker() {
    }

    @Override
    public void doWork(WSService ws) {
        try {
            ws.serviceWork(new WSSMessenger() {
                @Override
                public JSONObject work(WSSData wssd) {
                    JSONObject cbjson = null;
                    try {
                        WSSMessgeMaker maker = new WSSMessgeMaker();
                        maker.setHeader("work", "connectionCheck");
                        maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                        // The body class argument is null, which matches a request carrying only
                        // the header fields set above.
                        cbjson = maker.getMESSAGE(WSPrtclHeader.class, null);
                    } catch (Exception e) {
                        // On failure the exception is saved and work returns null.
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                    return cbjson;
                }
            });
        } catch (Exception e) {
            // Errors from serviceWork are saved here rather than thrown to the caller.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
