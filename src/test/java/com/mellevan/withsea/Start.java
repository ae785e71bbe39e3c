package com.mellevan.withsea;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * Starts the program: the stand-in server on 127.0.0.1, then the launcher activity under
 * Robolectric, the app's own code running as a new install would. Not one of the tests; run it
 * with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Each screen the app reaches is printed, and the last one is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            AppHost host = new AppHost();
            Activity shown = host.launch();
            System.out.println("SCREEN " + shown.getClass().getName());
            for (int i = 0; i < 10; i++) {
                Activity now = host.run(1000);
                if (now != shown && now != null) System.out.println("SCREEN " + now.getClass().getName());
                shown = now;
            }
            AppHost.screenshot(shown, "target/screen.png");
            System.out.println("SCREENSHOT target/screen.png");
        } finally {
            server.stop();
        }
    }
}
