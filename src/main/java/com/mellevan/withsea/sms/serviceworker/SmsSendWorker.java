/*
 * Starts the SMS send on its own thread. doWork creates a thread whose run wraps the model in a
 * SmsSendMessenger and passes it to WSService.serviceWork, then returns without waiting. Errors in
 * the thread are recorded via WSUtil and never reach the caller.
 */
package com.mellevan.withsea.sms.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SmsSendWorker implements WSSWorker {

    private SMSModel model;

    public SmsSendWorker(SMSModel model) {
        this.model = model;
    }

    @Override
    public void doWork(final WSService ws) {

        try {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        SmsSendMessenger messenger = new SmsSendMessenger(model);
                        ws.serviceWork(messenger);

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            // Reached only if building or starting the thread fails.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
