/*
 * doWork starts a new thread and returns at once. The thread loads the latest record from
 * CounselorModel.getNotResponsdLastInfo and, when one exists, sends it through a
 * CounselorCertificationIngMessenger.
 */
package com.mellevan.withsea.counselor.serviceworker;

import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class CounselorCertificationIngWorker implements WSSWorker {

    @Override
    public void doWork(final WSService ws) {
        // Both the model lookup and the serviceWork call run on this new thread, not on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    CounselorModel cm = CounselorModel.getNotResponsdLastInfo();

                    // Null means there is nothing to confirm, so no message is sent.
                    if (cm != null) {
                        CounselorCertificationIngMessenger messenger = new CounselorCertificationIngMessenger(cm);
                        ws.serviceWork(messenger);
                    }

                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        }).start();
    }
}
