/*
 * Runs the partner and counselor screens against a local message server from AppHost.startServer,
 * with the app logged in as one account and other accounts acting as partners. setUp gives each
 * test an empty local database, three server accounts and one partner entry. The tests then add
 * follows, partner texts and counselor links on the server, log in, and drive screens while
 * waitFor lets the app exchange messages. For counsel calls, caller plays a second member who logs
 * in over the web service and the main socket and writes to a partner; the app's call screen is
 * then expected to appear.
 */
package com.mellevan.withsea.partner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.counselor.CounselorActivity;
import com.mellevan.withsea.counselor.CounselorCallActivity;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Partners (list, search, profile and follow) and counselors (certification, counsel call). */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {

    /**
     * Started anew in setUp and stopped in tearDown, so no account, follow or call outlives a
     * test.
     */
    private StandInServer server;
    private AppHost host;
    /**
     * Account sequences returned by the server. me is the account the app logs in as; harbor and
     * ocean are the other two accounts.
     */
    private String me, harbor, ocean;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null); // a new install each test
        server = AppHost.startServer();
        me = server.addAccount("mate1", "sea-pass1", "Choi");
        harbor = server.addAccount("harbor", "x", "Harbor Repair");
        ocean = server.addAccount("ocean", "x", "Ocean Supply");
        // Every test starts with ocean registered as a partner. harbor becomes one only in the
        // tests that add it.
        server.addPartner(ocean, "Ropes and fuel");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition for up to 8 s, running the app 100 ms between tries. On timeout it
     * returns without failing, and the assertions that follow report the failure.
     */
    private void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !c.call()) host.run(100);
    }

    /**
     * Extras come in name and value pairs, so the count must be even. Returns the current activity
     * after 300 ms, which may be a screen the started one handed over to.
     */
    private Activity open(Class<? extends Activity> cls, String... extras) throws Exception {
        Intent i = new Intent(host.app, cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        host.start(i);
        return host.run(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void partnerListShowsFollowedPartners() throws Exception {
        // Following harbor on the server makes it the only entry of the list. Its first item opens
        // the friend profile.
        server.addPartner(harbor, "We fix hulls");
        server.addFriend(me, harbor);
        host.login("mate1", "sea-pass1");
        Activity list = open(PartnerListActivity.class);
        ListView lv = list.findViewById(R.id.partner_list);
        assertEquals(1, lv.getAdapter().getCount());
        // performItemClick accepts a null view here; the listener receives position 0.
        lv.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(FriendProfileActivity.class, 3000) instanceof FriendProfileActivity);
    }

    @Test
    public void searchOpenProfileAndFollow() throws Exception {
        server.addPartner(harbor, "We fix hulls");
        host.login("mate1", "sea-pass1");
        // nothing followed: the list screen gives way to the search, which loads the recommended partners
        Activity search = open(PartnerListActivity.class);
        assertTrue(String.valueOf(search), search instanceof PartnerSearchV2Activity);
        ListView lv = search.findViewById(R.id.partner_list);
        waitFor(() -> lv.getAdapter().getCount() == 3); // the header and two partners
        ((EditText) search.findViewById(R.id.search_edit)).setText("harb");
        search.findViewById(R.id.search_btn).performClick();
        // Waits until search_btn is enabled again with the header and two entries listed. Position
        // 1 below is then the first entry after the header.
        waitFor(() -> lv.getAdapter().getCount() == 3 && search.findViewById(R.id.search_btn).isEnabled());
        lv.performItemClick(null, 1, 1);
        Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
        // The profile shows the partner text given to addPartner.
        assertEquals("We fix hulls", text(profile, R.id.msg));
        profile.findViewById(R.id.add_friend_btn).performClick();
        // Waits for both sides of the follow: the server's friend list for me must hold harbor,
        // and harbor must have a local room seq.
        waitFor(() -> server.account(me, "friends").contains(harbor) && WithTalkRoomModel.getRoomSeq(harbor) != null);
        // Exactly one follow exists on the server, printed as a one-element list.
        assertEquals("[" + harbor + "]", server.account(me, "friends"));
        // the partner's greeting lands in a private room
        waitFor(() -> !WithTalkModel.getMessagesByStatus(WithTalkRoomModel.getRoomSeq(harbor), "4").isEmpty());
        // Messages with status "4" in that room; the first one carries the partner text as its
        // body.
        assertEquals("We fix hulls", WithTalkModel.getMessagesByStatus(WithTalkRoomModel.getRoomSeq(harbor), "4").get(0).getMSGBODY());
    }

    @Test
    public void searchDropsFollowedAndNeedsText() throws Exception {
        server.addPartner(harbor, "We fix hulls");
        server.addFriend(me, ocean); // followed, and first of the recommended
        host.login("mate1", "sea-pass1");
        Activity search = open(PartnerSearchV2Activity.class);
        ListView lv = search.findViewById(R.id.partner_list);
        // Header plus one row: ocean, already followed, is left out, leaving harbor.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The header makes the list wrap the search adapter in a HeaderViewListAdapter. Unwrapping
        // it gives counts and items without the header.
        PartnerSearchV2ArrayAdapter a = (PartnerSearchV2ArrayAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertEquals(1, a.getCount());
        assertEquals(harbor, a.getItem(0).getFRIENDSEQ());
        assertTrue(a.getItem(0).getISCHECKED()); // the recommended mark moved on from the followed partner
        // With the search box empty, the button raises the no-text alert through WSAlert and the
        // list keeps its single entry.
        search.findViewById(R.id.search_btn).performClick();
        host.run(200);
        assertEquals(search.getString(R.string.msg_no_search_text), ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString());
        assertEquals(1, a.getCount());
    }

    @Test
    public void counselorCertificationAccepted() throws Exception {
        host.login("mate1", "sea-pass1");
        // Makes me a counselor for ocean and returns the management sequence that must end up as
        // the local MGTSEQ. The wait below ends once the invite exists as a local CounselorModel
        // row.
        String mgt = server.inviteCounselor(ocean, me);
        waitFor(() -> CounselorModel.getModelByPersonalSeq(ocean) != null);
        // personalSeq names the partner whose certification is shown.
        Activity cert = open(PartnerCounselorCertificationActivity.class, "personalSeq", ocean);
        assertEquals("Ocean Supply", text(cert, R.id.partner_name));
        cert.findViewById(R.id.accept_btn).performClick();
        // Accepting must move the status to "8" on the server and in the local row. The extra 300
        // ms run gives the screen time to update its label before the checks.
        waitFor(() -> "8".equals(server.counselorStatus(ocean, me)) && "8".equals(CounselorModel.getModelByPersonalSeq(ocean).getSTATUS()));
        host.run(300);
        assertEquals("8", server.counselorStatus(ocean, me));
        assertEquals(mgt, CounselorModel.getModelByPersonalSeq(ocean).getMGTSEQ());
        assertEquals(cert.getString(R.string.msg_partner_counselor_certification_complete), text(cert, R.id.counselor_label));
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.isCounselorYN));
    }

    @Test
    public void counselCallAccepted() throws Exception {
        server.addPartner(harbor, "We fix hulls", me);
        server.addFriend(me, harbor);
        // A third account, used by caller as the member who writes to harbor.
        server.addAccount("sailor", "pw", "Kim");
        Activity main = host.login("mate1", "sea-pass1");
        ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.goto_counselor).performClick();
        // Opens the counselor screen first. counselCallRefused shows that a call screen also comes
        // up without this step.
        assertTrue(host.runUntil(CounselorActivity.class, 5000) instanceof CounselorActivity);
        caller("sailor", "pw", harbor, "Engine stopped");
        // The call screen shows the caller's text and the partner's name, and exactly one call is
        // logged locally.
        Activity call = host.runUntil(CounselorCallActivity.class, 8000);
        assertEquals("Engine stopped", text(call, R.id.call_msg));
        assertEquals("Harbor Repair", text(call, R.id.partner_name));
        List<CallLogModel> calls = CallLogModel.getCallList();
        assertEquals(1, calls.size());
        call.findViewById(R.id.accept_btn).performClick();
        // After accepting, the log entry is found by partner, question seq and the room seq caller
        // sent, room-k1, and its status is ING.
        String q = calls.get(0).getQUESTIONSEQ();
        waitFor(() -> CallLogModel.getModelByKey(harbor, q, "room-k1") != null);
        assertEquals(CallLogModel.CallStatus.ING, CallLogModel.getModelByKey(harbor, q, "room-k1").getSTATUS());
        // The server's calls state is JSON text; after accepting, it names me as counselorSeq.
        assertTrue(server.state("calls"), server.state("calls").contains("\"counselorSeq\":\"" + me + "\""));
    }

    @Test
    public void counselCallRefused() throws Exception {
        server.addPartner(harbor, "We fix hulls", me);
        server.addFriend(me, harbor);
        server.addAccount("sailor", "pw", "Kim");
        host.login("mate1", "sea-pass1");
        caller("sailor", "pw", harbor, "Engine stopped");
        Activity call = host.runUntil(CounselorCallActivity.class, 8000);
        call.findViewById(R.id.reject_btn).performClick();
        // Rejecting empties the local call list and closes the call screen. It also leaves the
        // server's counselorSeq as an empty string.
        waitFor(() -> CallLogModel.getCallList().isEmpty());
        assertTrue(CallLogModel.getCallList().isEmpty());
        assertTrue(call.isFinishing());
        assertTrue(server.state("calls"), server.state("calls").contains("\"counselorSeq\":\"\""));
    }

    /** The second party: a member who logs in over the web service and the main socket and writes to the partner. */
    private void caller(String id, String pw, String to, String text) throws Exception {
        // The web service port comes from the app's own config string, so the login goes to the
        // same server the app uses.
        String port = RuntimeEnvironment.getApplication().getString(R.string.config_MESSAGEWEBSERVICEPORT);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setDoOutput(true);
        // The login is a form-encoded POST carrying work, id and password.
        try (OutputStream o = c.getOutputStream()) {
            o.write(("work=login&id=" + id + "&password=" + pw).getBytes(StandardCharsets.UTF_8));
        }
        // The reply's header carries the account seq and its body a token. Both are needed to
        // authenticate on the socket.
        JSONObject login = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        String seq = login.getJSONObject("header").getString("accountSeq"), token = login.getJSONObject("body").getString("token");
        // Main socket on the app's configured server port. Each request and each reply is one JSON
        // line ending in a newline.
        Socket s = new Socket("127.0.0.1", Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.config_serverPort)));
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        // auth goes first, and its one-line reply is read and dropped before the message is sent.
        out.write(("{\"header\":{\"work\":\"auth\",\"accountSeq\":\"" + seq + "\"},\"body\":{\"userToken\":\"" + token + "\"}}\n").getBytes(StandardCharsets.UTF_8));
        in.readLine(); // PIKInfo
        // toPartner "Y" with roomKind "P" sends the text to the account to. roomSeq room-k1 is the
        // key that counselCallAccepted later finds in the call log.
        out.write(("{\"header\":{\"work\":\"message\",\"accountSeq\":\"" + seq + "\"},\"body\":{\"msgSeq\":\"1\",\"roomSeq\":\"room-k1\",\"msgType\":\"WithTalk\","
                + "\"roomKind\":\"P\",\"toPartner\":\"Y\",\"toAccountSeq\":\"" + to + "\",\"message\":\"" + text + "\"}}\n").getBytes(StandardCharsets.UTF_8));
        in.readLine(); // messageR
    }
}
