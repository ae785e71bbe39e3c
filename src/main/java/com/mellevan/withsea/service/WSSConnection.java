/*
 * Binds a client to WSService and forwards work to it. Workers passed to work before the bind are
 * queued, then run in submission order once onServiceConnected delivers the service through its
 * LocalBinder. After that, work runs each worker at once on the caller's thread. The other methods
 * delegate to the bound service and report false or do nothing until it is set.
 */
package com.mellevan.withsea.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class WSSConnection implements ServiceConnection {
    private boolean connected = false;
    private WSService service = null;
    private ArrayList<WSSWorker> works = new ArrayList<>();

    public WSSConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        try {
            connected = true;
            service = ((WSService.LocalBinder) binder).getService();
            // If a worker throws, the loop stops before clear, so every queued worker stays
            // queued, including those that already ran, and the error is only logged.
            for(WSSWorker worker : works) {
                worker.doWork(service);
            }
            works.clear();
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; service keeps the last bound instance, so work and
        // isReadToSend keep using it.
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReadToSend() throws WSException {
        try {
            if (service != null) {
                return service.isConnected();
            }
            return false;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void doReconnect() throws WSException {
        try {
            if (service != null) {
                service.doConnectThread();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void auth() throws WSException {
    }

    public void work(WSSWorker worker) throws WSException {
        try {
            if(service != null) {
                worker.doWork(service);
            } else {
                works.add(worker);
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    public void refreshConnection() throws WSException {
        try {
            if(service!=null) {
                // Resets the try time first, then starts a connect thread; both calls reach the
                // WSServerConnector singleton.
                service.resetConnectionTryTime();
                service.doConnectThread();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
