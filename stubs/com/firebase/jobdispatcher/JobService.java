/* Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry serves: only what service/WSJobService uses. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs a job each time it is started: onStartJob on the main thread; when it
 * returns false the job is done and the service stops. A job still going when the service is
 * destroyed gets onStopJob.
 */
public abstract class JobService extends Service {
    private JobParameters running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters() { };
        if (onStartJob(job))
            running = job;
        else
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running != null)
            onStopJob(running);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
