package com.mellevan.withsea.partner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.Peer;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.counselor.CounselorActivity;
import com.mellevan.withsea.counselor.CounselorCallActivity;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Partners (list, search, profile and follow) and counselors (certification, counsel call). */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, harbor, ocean;
    private Activity counselor;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null); // a new install each test
        server = AppHost.startServer();
        me = server.addAccount("mate1", "sea-pass1", "Choi");
        harbor = server.addAccount("harbor", "x", "Harbor Repair");
        ocean = server.addAccount("ocean", "x", "Ocean Supply");
        server.addPartner(ocean, "Ropes and fuel");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !c.call()) host.run(100);
    }

    private Activity open(Class<? extends Activity> cls, String... extras) throws Exception {
        Intent i = new Intent(host.app, cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        host.start(i);
        return host.run(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new search pressed while a scrolled-to page is still on its way lists the new search's first page alone. */
    @Test
    public void searchDuringPageRequestStartsAtFirstPage() throws Exception {
        for (int i = 0; i < 12; i++) server.addPartner(server.addAccount("alpha" + i, "x", String.format("Alpha%02d", i)), "x");
        for (int i = 0; i < 2; i++) server.addPartner(server.addAccount("bravo" + i, "x", "Bravo" + i), "x");
        host.login("mate1", "sea-pass1");
        Activity search = host.start(new Intent(host.app, PartnerSearchActivity.class));
        ListView list = search.findViewById(R.id.partner_list);
        EditText words = search.findViewById(R.id.search_edit);
        words.setText("alpha");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
        ExecutorService serial = Executors.newSingleThreadExecutor(); // requests run one at a time, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(serial);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        synchronized (ReflectionHelpers.getField(server, "st")) { // the server holds the next page's answer
            scroll.onScroll(list, 0, 12, 12);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Thread.sleep(500);
            words.setText("bravo");
            search.findViewById(R.id.search_btn).performClick();
        }
        host.run(3000);
        serial.shutdown();
        StringBuilder names = new StringBuilder();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) names.append(((FriendModel) rows.getItem(i)).getNAME()).append(',');
        assertEquals("Bravo0,Bravo1,", names.toString());
    }

    @Test
    public void partnerListShowsFollowedPartners() throws Exception {
        server.addPartner(harbor, "We fix hulls");
        server.addFriend(me, harbor);
        host.login("mate1", "sea-pass1");
        Activity list = open(PartnerListActivity.class);
        ListView lv = list.findViewById(R.id.partner_list);
        assertEquals(1, lv.getAdapter().getCount());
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
        waitFor(() -> lv.getAdapter().getCount() == 3 && search.findViewById(R.id.search_btn).isEnabled());
        lv.performItemClick(null, 1, 1);
        Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
        assertEquals("We fix hulls", text(profile, R.id.msg));
        profile.findViewById(R.id.add_friend_btn).performClick();
        waitFor(() -> server.account(me, "friends").contains(harbor) && WithTalkRoomModel.getRoomSeq(harbor) != null);
        assertEquals("[" + harbor + "]", server.account(me, "friends"));
        // the partner's greeting lands in a private room
        waitFor(() -> !WithTalkModel.getMessagesByStatus(WithTalkRoomModel.getRoomSeq(harbor), "4").isEmpty());
        assertEquals("We fix hulls", WithTalkModel.getMessagesByStatus(WithTalkRoomModel.getRoomSeq(harbor), "4").get(0).getMSGBODY());
    }

    @Test
    public void searchDropsFollowedAndNeedsText() throws Exception {
        server.addPartner(harbor, "We fix hulls");
        server.addFriend(me, ocean); // followed, and first of the recommended
        host.login("mate1", "sea-pass1");
        Activity search = open(PartnerSearchV2Activity.class);
        ListView lv = search.findViewById(R.id.partner_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        PartnerSearchV2ArrayAdapter a = (PartnerSearchV2ArrayAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertEquals(1, a.getCount());
        assertEquals(harbor, a.getItem(0).getFRIENDSEQ());
        assertTrue(a.getItem(0).getISCHECKED()); // the recommended mark moved on from the followed partner
        search.findViewById(R.id.search_btn).performClick();
        host.run(200);
        assertEquals(search.getString(R.string.msg_no_search_text), ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString());
        assertEquals(1, a.getCount());
    }

    @Test
    public void counselorCertificationAccepted() throws Exception {
        host.login("mate1", "sea-pass1");
        String mgt = server.inviteCounselor(ocean, me);
        waitFor(() -> CounselorModel.getModelByPersonalSeq(ocean) != null);
        Activity cert = open(PartnerCounselorCertificationActivity.class, "personalSeq", ocean);
        assertEquals("Ocean Supply", text(cert, R.id.partner_name));
        cert.findViewById(R.id.accept_btn).performClick();
        waitFor(() -> "8".equals(server.counselorStatus(ocean, me)) && "8".equals(CounselorModel.getModelByPersonalSeq(ocean).getSTATUS()));
        host.run(300);
        assertEquals("8", server.counselorStatus(ocean, me));
        assertEquals(mgt, CounselorModel.getModelByPersonalSeq(ocean).getMGTSEQ());
        assertEquals(cert.getString(R.string.msg_partner_counselor_certification_complete), text(cert, R.id.counselor_label));
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.isCounselorYN));
    }

    /** Logs in, opens the counselor screen, has the user ask and accepts the call; returns the counsel room it opens. */
    private Activity takeCall(Peer user) throws Exception {
        Activity main = host.login("mate1", "sea-pass1");
        ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.goto_counselor).performClick();
        counselor = host.runUntil(CounselorActivity.class, 5000);
        ask(user, "1", "Engine stopped");
        Activity call = host.runUntil(CounselorCallActivity.class, 8000);
        assertEquals("Engine stopped", text(call, R.id.call_msg));
        assertEquals("Harbor Repair", text(call, R.id.partner_name));
        call.findViewById(R.id.accept_btn).performClick();
        // the call screen answers, and two seconds on gives way to the counsel room
        waitFor(() -> text(call, R.id.call_msg).equals(call.getString(R.string.msg_call_accept_complete)));
        Activity room = host.runUntil(WithTalkRoomActivity.class, 5000);
        assertEquals("room-k1", WithTalkRoomActivity.currentRoom);
        return room;
    }

    private String status(String questionSeq) throws Exception {
        return CallLogModel.getModelByKey(harbor, questionSeq, "room-k1").getSTATUS();
    }

    @Test
    public void counselCallTakenTalkedAndCompleted() throws Exception {
        server.addPartner(harbor, "We fix hulls", me);
        server.addFriend(me, harbor);
        try (Peer user = new Peer(server, host, server.addAccount("sailor", "pw", "Kim"))) {
            Activity room = takeCall(user);
            assertTrue(ShadowToast.showedCustomToast(room.getString(R.string.msg_call_receive), R.id.text));
            String q = CallLogModel.getIngModelByRoomSeq("room-k1").getQUESTIONSEQ();
            ListView ing = counselor.findViewById(R.id.counselor_ing_list);
            assertEquals(1, ing.getAdapter().getCount());
            // the two talk in the counsel room
            ask(user, "2", "Still stopped");
            ListView talk = room.findViewById(R.id.sb_talk_list);
            waitFor(() -> rows(talk, "00").size() == 2);
            assertEquals(List.of("Engine stopped", "Still stopped"), rows(talk, "00"));
            // the input box beside the send button (the rows of received messages have their own talkmsg)
            ((TextView) ((View) room.findViewById(R.id.send_btn).getParent()).findViewById(R.id.talkmsg)).setText("Check the fuel");
            room.findViewById(R.id.send_btn).performClick();
            assertEquals("Check the fuel", user.next("message").get("message").getAsString());
            // the counselor completes the counsel: the room says so and the counsel is among the finished ones
            menu(room, R.id.sb_menu_counsel_complete);
            waitFor(() -> rows(talk, "12").size() == 1);
            assertEquals(CallLogModel.CallStatus.COMPLETE, status(q));
            assertEquals(0, ing.getAdapter().getCount());
            assertEquals(1, ((ListView) counselor.findViewById(R.id.counselor_done_list)).getAdapter().getCount());
        }
    }

    /** The user asks a followed partner from its profile; the partner's counselor takes the call and completes it: the user's room says so. */
    @Test
    public void counselCompletedShownToUser() throws Exception {
        String park = server.addAccount("mate2", "x", "Park");
        server.addPartner(harbor, "We fix hulls", park);
        server.addFriend(me, harbor);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try (Peer counselor = new Peer(server, host, park)) {
            host.login("mate1", "sea-pass1");
            ((ListView) open(PartnerListActivity.class).findViewById(R.id.partner_list)).performItemClick(null, 0, 0);
            host.runUntil(FriendProfileActivity.class, 3000).findViewById(R.id.chat_room_btn).performClick();
            Activity room = host.runUntil(WithTalkRoomActivity.class, 3000);
            ((TextView) ((View) room.findViewById(R.id.send_btn).getParent()).findViewById(R.id.talkmsg)).setText("Engine stopped");
            room.findViewById(R.id.send_btn).performClick();
            String call = "\"personalSeq\":\"" + harbor + "\",\"questionSeq\":\"" + counselor.next("counselorCall").get("questionSeq").getAsString() + "\"";
            counselor.send("counselorCallActionRequest", "{" + call + ",\"actionType\":\"A\"}");
            assertEquals("Engine stopped", counselor.next("message").get("message").getAsString());
            counselor.send("counselorCallComplete", "{" + call + "}");
            ListView talk = room.findViewById(R.id.sb_talk_list);
            waitFor(() -> rows(talk, "12").size() == 1);
            assertEquals(List.of("Engine stopped", "12"), rows(talk, "00 12"));
            // the row reads the phone's time (UTC, Sydney in summer time, Pago Pago), not the server's UTC+9
            int done = 0;
            while (!"12".equals(((WithTalkModel) talk.getAdapter().getItem(done)).getMSGTYPE())) done++;
            for (String in : new String[]{"UTC", "Australia/Sydney", "Pacific/Pago_Pago"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(in));
                String shown = ((TextView) talk.getAdapter().getView(done, null, talk).findViewById(R.id.rowMsg)).getText().toString();
                String at = shown.substring(shown.indexOf('(') + 1, shown.indexOf(')'));
                assertTrue(in + " " + shown, Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at).getTime() - System.currentTimeMillis()) < 60000);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A counsel the counselor took on another phone comes back, with its messages, when the counselor
     * logs in on this one; the caller's rows show her name and that she wrote ashore, as live ones do.
     */
    @Test
    public void counselInProgressBackAfterNewLogin() throws Exception {
        server.addPartner(harbor, "We fix hulls", me);
        String kim = server.addAccount("sailor", "pw", "Kim");
        try (Peer user = new Peer(server, host, kim)) {
            try (Peer old = new Peer(server, host, me)) {
                ask(user, "1", "Engine stopped");
                String q = old.next("counselorCall").get("questionSeq").getAsString();
                old.send("counselorCallActionRequest", "{\"personalSeq\":\"" + harbor + "\",\"questionSeq\":\"" + q + "\",\"actionType\":\"A\"}");
                old.next("message");
                // the old phone's app stores the caller, who is no friend, as status 5 and tells the server so
                old.send("friendStatusSync", "{\"friendSeq\":\"" + kim + "\",\"status\":\"5\",\"favorite\":\"N\",\"nickname\":\"Kim\",\"partner\":\"N\",\"firstSync\":\"N\"}");
            }
            Activity main = host.login("mate1", "sea-pass1");
            ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.goto_counselor).performClick();
            ListView ing = host.runUntil(CounselorActivity.class, 5000).findViewById(R.id.counselor_ing_list);
            waitFor(() -> ing.getAdapter().getCount() == 1);
            ing.performItemClick(null, 0, 0);
            Activity room = host.runUntil(WithTalkRoomActivity.class, 3000);
            ListView talk = room.findViewById(R.id.sb_talk_list);
            assertEquals(List.of("Engine stopped"), rows(talk, "00"));
            int at = 0;
            while (!"00".equals(((WithTalkModel) talk.getAdapter().getItem(at)).getMSGTYPE())) at++;
            View row = talk.getAdapter().getView(at, null, talk);
            assertEquals("Kim", ((TextView) row.findViewById(R.id.rowName)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.status_sea_talk).getVisibility());
        }
    }

    @Test
    public void counselHandedOverCancelledAndHandedOverAgain() throws Exception {
        String park = server.addAccount("mate2", "x", "Park");
        server.addPartner(harbor, "We fix hulls", me, park);
        server.addFriend(me, harbor);
        try (Peer user = new Peer(server, host, server.addAccount("sailor", "pw", "Kim")); Peer other = new Peer(server, host, park)) {
            Activity room = takeCall(user);
            String q = other.next("counselorCall").get("questionSeq").getAsString();
            handOver(room);
            assertEquals("M", other.next("counselorCall").get("callType").getAsString());
            waitFor(() -> CallLogModel.CallStatus.MIGRATION.equals(status(q)));
            // cancelled before Park answers: Park's call screen is told, the counsel is in progress again
            menu(room, R.id.sb_menu_counsel_migrate_cancel);
            assertEquals(q, other.next("callMigrationCancel").get("questionSeq").getAsString());
            waitFor(() -> CallLogModel.CallStatus.ING.equals(status(q)));
            // handed over again, and Park takes it in a counsel room of Park's own
            handOver(room);
            other.next("counselorCall");
            other.send("counselorCallActionRequest", "{\"personalSeq\":\"" + harbor + "\",\"questionSeq\":\"" + q + "\",\"actionType\":\"A\"}");
            assertEquals("A", other.next("counselorCallActionResponse").get("resultType").getAsString());
            JsonObject question = other.next("message");
            assertEquals("C", question.get("roomKind").getAsString());
            assertEquals("Engine stopped", question.get("message").getAsString());
            waitFor(() -> CallLogModel.CallStatus.COMPLETE.equals(status(q)));
            ListView talk = room.findViewById(R.id.sb_talk_list);
            waitFor(() -> rows(talk, "13 17").size() == 3);
            assertEquals(List.of("13", "17", "13"), rows(talk, "13 17"));
        }
    }

    /** Picks an item of the room's menu, which must show it. */
    private static void menu(Activity room, int item) {
        Menu menu = new RoboMenu(room);
        room.onCreateOptionsMenu(menu);
        room.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(item).isVisible());
        room.onOptionsItemSelected(menu.findItem(item));
    }

    /** The list of the counselor picker on screen, though the main screen below may have put up an alert of its own since. */
    private static ListView counselorPicker() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.counselor_list) != null) return d.findViewById(R.id.counselor_list);
        return null;
    }

    /** From the room's menu: the partner's other counselor picked from the list, then confirmed. */
    private void handOver(Activity room) throws Exception {
        menu(room, R.id.sb_menu_counsel_migrate);
        waitFor(() -> counselorPicker() != null);
        ListView list = counselorPicker();
        assertEquals("Park", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.msg_counsel_migrate_select_counselor).replace("#counselor_name", "Park"),
                ((TextView) confirm.findViewById(R.id.alertContent)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void counselCallRefused() throws Exception {
        server.addPartner(harbor, "We fix hulls", me);
        server.addFriend(me, harbor);
        Peer user = new Peer(server, host, server.addAccount("sailor", "pw", "Kim"));
        host.login("mate1", "sea-pass1");
        ask(user, "1", "Engine stopped");
        Activity call = host.runUntil(CounselorCallActivity.class, 8000);
        call.findViewById(R.id.reject_btn).performClick();
        waitFor(() -> CallLogModel.getCallList().isEmpty());
        assertTrue(CallLogModel.getCallList().isEmpty());
        assertTrue(call.isFinishing());
        assertTrue(server.state("calls"), server.state("calls").contains("\"counselorSeq\":\"\""));
    }

    /** What a room shows of the given message types: the text of a talk row ("00"), the type of another. */
    private static List<String> rows(ListView list, String types) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WithTalkModel m = (WithTalkModel) list.getAdapter().getItem(i);
            if (List.of(types.split(" ")).contains(m.getMSGTYPE())) shown.add("00".equals(m.getMSGTYPE()) ? m.getMSGBODY() : m.getMSGTYPE());
        }
        return shown;
    }

    /** The user's app asks the partner in the user's room with it. */
    private void ask(Peer user, String msgSeq, String text) throws Exception {
        user.send("message", "{\"msgSeq\":\"" + msgSeq + "\",\"roomSeq\":\"room-k1\",\"msgType\":\"WithTalk\",\"roomKind\":\"P\",\"toPartner\":\"Y\","
                + "\"fromAccountName\":\"Kim\",\"fromAccountId\":\"sailor\",\"isFile\":\"N\",\"toAccountSeq\":\"" + harbor + "\",\"message\":\"" + text + "\"}");
        user.next("messageR");
    }
}
