/*
 * Handles an MPS capacity notification by parsing its percentage, recording alarm flags in stored
 * status and, at 100 percent or more, marking usage as exceeded and asking the server connector to
 * reconnect. It then saves the usage figures from the notification body to the database, sends a
 * reply through CapaNotiResponseWorker and notifies local listeners. The steps run in that order,
 * and any failure is wrapped in WSException, which also skips every step after the one that
 * failed.
 */
package com.mellevan.withsea.service.broadcast.usage;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.usage.MpsUsageModel;
import com.mellevan.withsea.more.usage.serviceworker.CapaNotiResponseWorker;
import com.mellevan.withsea.protocol.usage.CapaNotiData;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WSSMpsCapaNotiBroadcast {

    private CapaNotiData capaNotiData;
    private WSService service;


    public WSSMpsCapaNotiBroadcast(CapaNotiData capaNotiData, WSService service) throws WSException {
        this.capaNotiData = capaNotiData;
        this.service = service;
    }


    public void doProcess() throws WSException {
        try {
            int percent;
            // A null or empty perCent counts as 0, and a non-numeric value throws
            // NumberFormatException, which is wrapped below.
            String percentStr = capaNotiData.body.perCent;
            if(TextUtils.isEmpty(percentStr)){
                percent = 0;
            }else{
                percent = Integer.parseInt(percentStr);
            }

            WSUtil.setStatus(WSStatusTypeEnum.mpsUsageAlarmYN,"Y");
            // The raw string is stored, so an empty perCent is saved as is while the threshold
            // check below uses 0.
            WSUtil.setStatus(WSStatusTypeEnum.mpsUsageAlarmPercent,capaNotiData.body.perCent);
            // For example, "100" or "120" enters this branch, while "99" only sets the two alarm
            // entries above.
            if(percent >= 100){
                //MPS 용량 초과
                WSUtil.setStatus(WSStatusTypeEnum.mpsUsageOverYN, "Y");
                WSServerConnector.getInstance().doReconnect();
            }

            //mps 용량 정보 DB 갱신
            MpsUsageModel mpsUsageModel = new MpsUsageModel();
            // These figures come from body.info and are separate from body.perCent, which drove
            // the checks above.
            mpsUsageModel.setUSETOTAL(capaNotiData.body.info.usageTotal); //누적사용량
            mpsUsageModel.setUPDATESTAMP(capaNotiData.body.info.timeStamp); //서비스별사용자전송일자
            mpsUsageModel.setPERCENT(capaNotiData.body.info.usePercent); //사용비율
            mpsUsageModel.setLIMITTOTAL(capaNotiData.body.info.limitTotal); //서비스 한도
            MpsUsageModel.update(mpsUsageModel);

            //MPS 용량 알림 응답 전송
            CapaNotiResponseWorker worker = new CapaNotiResponseWorker();
            // The reply is sent only after the database update has succeeded.
            worker.doWork(service);

            Intent itnt = new Intent("com.mellevan.MPS_USAGE_INFO_RECEIVE_INTENT");
            // The intent carries no extras.
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
        }catch(Exception e){
            // If the update fails, for example, the reply and the broadcast are both skipped.
            throw new WSException(e);
        }
    }
}
