package com.mellevan.withsea;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSJobService;
import com.mellevan.withsea.sos.SosShakingManager;
import com.mellevan.withsea.util.WSUtil;

/**
 * The Application. Keeps the application context for code that has no context of its own
 * (models, workers, broadcasters, static utilities), and runs the connection job once the
 * process starts.
 */
public class WithSeaApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            startService(new Intent(this, WSJobService.class));
        } catch (Exception e) {
            // e.g. a process started in the background, where services may not be started
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        try {
            // a process that starts with the SOS service in use listens for shakes at once
            SosShakingManager.init();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public static Context getContext() {
        return context;
    }
}
