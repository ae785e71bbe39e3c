/*
 * Checks the JSON that the socket messengers and WSSMessgeMaker build, under Robolectric so an
 * application and its package manager exist. The app's version name is set first. Then an abnormal
 * file-sync message is built and its header and body are read. A header-only request is checked
 * for having no body. Last, WSSMessgeMaker is driven directly with one declared and one undeclared
 * body name.
 */
package com.mellevan.withsea.service;

import com.mellevan.withsea.syncfile.FileSyncAbnormalMessenger;
import com.mellevan.withsea.syncfile.FileSyncMessenger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Socket messages built by WSSMessgeMaker: one key per declared field of the WSPrtcl* class. */
@RunWith(RobolectricTestRunner.class)
public class WSSMessgeMakerTest {

    @Test
    public void messengersSendTheFieldsTheirClassesDeclare() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version name is set before any messenger is built, because the header's version
        // field is expected to carry it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "2.1.0";

        FileSyncAbnormalMessenger abnormal = new FileSyncAbnormalMessenger(RuntimeEnvironment.getApplication());
        abnormal.init("K9", "WFTC_A");
        JSONObject msg = abnormal.work(new WSSData());
        assertEquals("fileSyncAbnormal", msg.getJSONObject("header").getString("work"));
        assertEquals("2.1.0", msg.getJSONObject("header").getString("version"));
        JSONObject body = msg.getJSONObject("body");
        assertEquals("K9", body.getString("fileKey"));
        // Status "02" is not passed to init, so the messenger fills it in itself.
        assertEquals("02", body.getString("status"));

        // a header-only request carries no body
        assertFalse(new FileSyncMessenger(RuntimeEnvironment.getApplication()).work(new WSSData()).has("body"));

        // a value under a name the class does not declare is dropped; a declared one left unset is ""
        WSSMessgeMaker maker = new WSSMessgeMaker();
        maker.setBody("fileKey", "K1");
        maker.setBody("notAField", "x");
        // getMESSAGE takes the header class and then the body class, and the body keys come from
        // the second class's declared fields.
        body = maker.getMESSAGE(com.mellevan.withsea.protocol.WSPrtclHeader.class,
                com.mellevan.withsea.protocol.file.WSPrtclFileSyncAbnormal.class).getJSONObject("body");
        assertFalse(body.has("notAField"));
        // fileType is declared but never set, so it comes out as an empty string rather than a
        // missing key.
        assertEquals("", body.getString("fileType"));
    }
}
