/*
 * Implements WSSWorker with a doWork that takes the calling WSService and returns without acting
 * on it.
 */
package com.mellevan.withsea.service.sailing;

import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;

public class ConnectionUDPCheckWorker implements WSSWorker {
    @Override
    public void doWork(WSService callingService) {
    }
}
