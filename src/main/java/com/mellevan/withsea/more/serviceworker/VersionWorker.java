/*
 * Sends the version request off the calling thread. doWork starts a new thread that builds a
 * VersionMessenger and hands it to the service's serviceWork, so the outcome arrives later rather
 * than as a return value.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class VersionWorker implements WSSWorker {

    private Context ctx;

    public VersionWorker(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void doWork(final WSService ws) {

        // Send the version request on a separate thread
        try {

            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The thread needs its own try because an exception thrown inside run never
                    // reaches the outer catch around thread creation.
                    try {

                        VersionMessenger messenger = new VersionMessenger(ctx);

                        ws.serviceWork(messenger);

                    } catch ( Exception e ){

                        WSUtil.saveExceptionInfo(new WSException( e ));

                    }

                }//run
            });

            myThread.start();   //thread start

        } catch ( Exception e ) {

            WSUtil.saveExceptionInfo(new WSException( e ));

        }

    }
}
