/*
 * Launches the app against a freshly started StandInServer and checks that the first screen,
 * PermissionCheckActivity, hands off to LoginActivity within five seconds.
 */
package com.mellevan.withsea.common;

import android.app.Activity;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.member.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {

    /** A new install with the essential permissions granted: the gateway sends the user to log in. */
    @Test
    public void newInstallReachesLogin() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            AppHost host = new AppHost();
            assertTrue(host.launch() instanceof PermissionCheckActivity);
            Activity shown = host.runUntil(LoginActivity.class, 5000);
            assertTrue(String.valueOf(shown), shown instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }
}
