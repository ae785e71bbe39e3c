/*
 * Builds and sends a safety-document request for one friend's file. The caller supplies the
 * context in the constructor, sets the file number and friend sequence with init, and then calls
 * doWork. doWork starts a background thread that hands the service a messenger whose work method
 * builds the JSON message. That message holds a work header, the stored account sequence and the
 * two body fields. Errors at each level are recorded through WSUtil, not thrown.
 */
package com.mellevan.withsea.helper.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.helper.WSPrtclSafetyRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Asks for one safety document of a friend's vessel ("vesselSafetyRequest"); the reply comes back
 * as vesselSafetyResponse and is broadcast as VESSEL_SAFETY_RESPONESE_INTENT.
 */
public class VesselSafetyRequestWorker implements WSSWorker {
    private Context ctx;
    private String fileNum;
    private String friendSeq;

    public VesselSafetyRequestWorker(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must be called before doWork. The fields are read only when the messenger builds the
     * message, so any field not set by then is null.
     */
    public void init(String fileNum, String friendSeq) {
        this.fileNum = fileNum;
        this.friendSeq = friendSeq;
    }

    @Override
    public void doWork(final WSService ws) {
        try {
            // Runs on its own thread, so doWork returns at once and its caller gets no result; the
            // reply comes back separately.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ws.serviceWork(new WSSMessenger() {
                            @Override
                            public JSONObject work(WSSData wssd) {
                                JSONObject cbjson = null;
                                try {
                                    WSSMessgeMaker maker = new WSSMessgeMaker();
                                    maker.setHeader("work", "vesselSafetyRequest");
                                    maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                                    maker.setBody("friendSeq", friendSeq);
                                    maker.setBody("fileNum", fileNum);
                                    // If building the message fails, cbjson stays null, and the
                                    // messenger returns that null.
                                    cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclSafetyRequest.class);
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                                return cbjson;
                            }
                        });
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
