/*
 * Runs a scheduled background job that keeps the server link up unless a black-list key is stored.
 * On a vessel it asks WSServerConnector for an idle-maintenance reconnect. Elsewhere it only
 * obtains the connector and, when transmission quality is M, runs the sailing-mode check. With a
 * black-list key set, it sends the black-list UDP message instead.
 */
package com.mellevan.withsea.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.mellevan.withsea.blacklist.BlackListUDPChecker;
import com.mellevan.withsea.common.WSSConstant;
import com.mellevan.withsea.service.sailing.SailingModeTimer;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WSJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        try {
            WSUtil.saveLog("WSJOBService", "start");

            if (WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()) {
                if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
                    try {
                        WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.IDLE_MAINTENANCE);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                } else {
                    WSServerConnector.getInstance();
                    if(WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                        SailingModeTimer.getInstance().check();
                    }
                }
            }else{
                new BlackListUDPChecker().SendBlackListUDP();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
        // Returning false tells JobDispatcher the work finished within this call, so no later
        // jobFinished call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        WSUtil.saveLog("WSJOBService", "stop");
        // False means the stopped job is not rescheduled for a retry.
        return false;
    }

}
