/*
 * Tests two WSUtil helpers against Robolectric shadows. isLatestVersion is compared with the
 * installed version name set on the package manager. getUserPhoneInfo is read from the line number
 * and network country set on the TelephonyManager.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WSUtilTest {

    /** The update prompt: versions compare part by part as numbers. */
    @Test
    public void versionCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.2";
        // With 1.9.2 installed, an equal or lower offered version counts as latest. 1.10.0 is
        // higher because 10 > 9 as numbers, even though "10" sorts before "9" as text.
        assertTrue(WSUtil.isLatestVersion("1.9.2"));
        assertTrue(WSUtil.isLatestVersion("1.8.10"));
        assertFalse(WSUtil.isLatestVersion("1.10.0"));
        assertFalse(WSUtil.isLatestVersion("2.0.0"));
    }

    /** The phone's own number: a Korean one becomes domestic (0...), others lose "+code". */
    @Test
    public void ownPhoneNumberIsNormalised() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(tm).setNetworkCountryIso("kr");
        // getUserPhoneInfo returns the country code and then the number. For kr, +82 1012345678
        // becomes 0 followed by 1012345678.
        assertArrayEquals(new String[]{"82", "01012345678"}, WSUtil.getUserPhoneInfo());
        shadowOf(tm).setLine1Number("+639171234567");
        shadowOf(tm).setNetworkCountryIso("ph");
        // For ph the code 63 is only stripped, and no leading 0 is added.
        assertArrayEquals(new String[]{"63", "9171234567"}, WSUtil.getUserPhoneInfo());
    }
}
