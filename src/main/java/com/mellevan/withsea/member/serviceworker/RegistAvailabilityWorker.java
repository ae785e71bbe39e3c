/*
 * Builds the registration check for this device. The WSSMessenger passed to serviceWork produces a
 * "registAvailability" message whose body holds only the machine key, read from the stored status
 * when work runs. Errors while building are recorded and work then returns null. Errors from
 * serviceWork are recorded as well.
 */
package com.mellevan.withsea.member.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Asks whether this device may register a new account ("registAvailability" with its machine
 * key). The reply's value ("Fail" or not) arrives as REGIST_AVAILABILITY_INTENT.
 */
public class RegistAvailabilityWorker implements WSSWorker {
    private Context ctx;

    public RegistAvailabilityWorker(Context ctx) {
        this.ctx = ctx;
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
                        // Unlike the profile request, no accountSeq header is set here. The device
                        // is identified only by the machine key in the body.
                        maker.setHeader("work", "registAvailability");
                        maker.setBody("machineKey", WSUtil.getStatus(WSStatusTypeEnum.machineKey));
                        cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclRegist.class);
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
}
