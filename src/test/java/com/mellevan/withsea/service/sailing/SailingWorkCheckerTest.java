/*
 * Exercises SailingWorkChecker's two static checks. WebCheck reads the work name from a
 * URL-encoded form string. SocketCheck reads header.work and the body's room fields from a JSON
 * message. Each case is a yes or no on whether the work may use the premium line, and a message
 * with no header must raise WSException.
 */
package com.mellevan.withsea.service.sailing;

import com.mellevan.withsea.exception.WSException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Which works may go over the premium (MPS) line: HTTP by the form's work=, socket by header.work. */
@RunWith(RobolectricTestRunner.class)
public class SailingWorkCheckerTest {

    @Test
    public void webWorkIsReadFromTheForm() throws Exception {
        // The work pair need not come first, and a form with no work pair at all is refused.
        assertTrue(SailingWorkChecker.WebCheck("accountSeq=1&work=notReceiveData&token=t"));
        assertFalse(SailingWorkChecker.WebCheck("work=login&id=a"));
        assertFalse(SailingWorkChecker.WebCheck("id=a&password=b"));
    }

    @Test
    public void socketWorkAndGroupMessages() throws Exception {
        assertTrue(SailingWorkChecker.SocketCheck(msg("message", "5", "N")));
        // The same message work is refused for a group room ("G") with a non-zero roomSeq but
        // allowed when roomSeq is "0", so both roomSeq and roomKind are consulted.
        assertFalse(SailingWorkChecker.SocketCheck(msg("message", "5", "G")));
        assertTrue(SailingWorkChecker.SocketCheck(msg("message", "0", "G")));
        assertFalse(SailingWorkChecker.SocketCheck(msg("boardRequest", "5", "N")));
        try {
            SailingWorkChecker.SocketCheck(new JSONObject("{\"body\":{}}"));
            fail("no header");
        } catch (WSException expected) {
        }
    }

    /**
     * Builds the smallest message shape SocketCheck reads: header.work, plus body.roomSeq and
     * body.roomKind as strings.
     */
    private static JSONObject msg(String work, String roomSeq, String roomKind) throws Exception {
        return new JSONObject().put("header", new JSONObject().put("work", work))
                .put("body", new JSONObject().put("roomSeq", roomSeq).put("roomKind", roomKind));
    }
}
