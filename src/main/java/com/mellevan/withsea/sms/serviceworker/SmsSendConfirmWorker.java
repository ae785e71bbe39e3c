/*
 * Runs the SMS send confirmation off the caller's thread. doWork starts a thread that wraps the
 * model in a SmsSendConfirmMessenger and hands it to WSService.serviceWork, then returns at once.
 * Callers get no result or error back, and failures inside the thread are only recorded through
 * WSUtil.
 */
package com.mellevan.withsea.sms.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SmsSendConfirmWorker implements WSSWorker {

    private SMSModel model;

    public SmsSendConfirmWorker(SMSModel model) {
        this.model = model;
    }

    @Override
    public void doWork(final WSService ws) {

        try {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        SmsSendConfirmMessenger messenger = new SmsSendConfirmMessenger(model);
                        ws.serviceWork(messenger);

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            // Reached only if creating or starting the thread fails. Errors from the confirmation
            // itself are caught inside run.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
