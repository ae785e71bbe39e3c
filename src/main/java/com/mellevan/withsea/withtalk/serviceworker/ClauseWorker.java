/*
 * Runs ClauseMessenger through the service: doWork builds a new messenger with the stored context
 * and passes it to the service on the caller's own thread, unlike the workers here that start a
 * thread.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class ClauseWorker implements WSSWorker {

    private Context ctx;

    public ClauseWorker(Context ctx) {

        this.ctx = ctx;

    }

    @Override
    public void doWork(WSService service) {

        try{

            ClauseMessenger messenger = new ClauseMessenger(ctx);

            service.serviceWork(messenger);

        } catch(Exception e){
            // Exceptions are logged through WSUtil and not rethrown.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }
}
