/*
 * Sends the GPS location report off the calling thread. init stores the model, and doWork starts a
 * new thread that wraps it in a GPSLocationInfoSendMessenger and passes that to the service's
 * serviceWork. The thread reads the model field only when it runs, so init must come first.
 */
package com.mellevan.withsea.gps.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gps.GPSModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class GPSLocationInfoSendWorker implements WSSWorker {
	private Context ctx = null;
	private GPSModel model;
	
	
	public GPSLocationInfoSendWorker(Context ctx) {
		this.ctx = ctx; 
	}
	
	public void init(GPSModel model) {
		this.model = model;
	}
	
	
	public void doWork(final WSService ws) {
		try {
			/** work **/
			Thread wThread1 = new Thread(new Runnable() {
				public void run() {
					try {
						GPSLocationInfoSendMessenger messenger = new GPSLocationInfoSendMessenger();
						messenger.init(model);
						ws.serviceWork(messenger);
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}
				}
			});
			wThread1.start();
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
}
