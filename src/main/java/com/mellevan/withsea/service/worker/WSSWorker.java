package com.mellevan.withsea.service.worker;

import com.mellevan.withsea.service.WSService;

/**
 * One unit of work handed to the bound WSService; WSSConnection queues workers until the binder
 * arrives.
 */
public interface WSSWorker {

	void doWork(WSService ws);

}
