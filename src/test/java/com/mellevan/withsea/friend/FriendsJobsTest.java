package com.mellevan.withsea.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.Peer;
import com.mellevan.withsea.R;
import com.mellevan.withsea.blacklist.BlackListActivity;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.sos.SOSRcvStatusModel;
import com.mellevan.withsea.model.withpop.WithPOPGroupModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.friend.FriendManageActivity;
import com.mellevan.withsea.more.friend.FriendManageAddActivity;
import com.mellevan.withsea.more.friend.FriendManageAddByIdActivity;
import com.mellevan.withsea.more.friend.FriendManageBlockActivity;
import com.mellevan.withsea.more.friend.FriendManageHiddenActivity;
import com.mellevan.withsea.more.friend.MoreFriendListCursorAdapter;
import com.mellevan.withsea.more.friend.FriendManageInviteActivity;
import com.mellevan.withsea.more.friend.GroupManageActivity;
import com.mellevan.withsea.more.sos.SosReceiverManageActivity;
import com.mellevan.withsea.sos.SOSReceptionActivity;
import com.mellevan.withsea.sos.SOSReceptionListActivity;
import com.mellevan.withsea.sos.SosCallActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, SOS and location jobs through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, kim, lee;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = AppHost.startServer();
        host = new AppHost();
        me = server.addAccount("sailor", "pw-sailor", "Sailor");
        kim = server.addAccount("kimfish", "pw-kim", "Kim");
        lee = server.addAccount("leeboat", "pw-lee", "Lee");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity login() throws Exception {
        Activity main = host.login("sailor", "pw-sailor");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        host.run(300);
        return (MainActivity) main;
    }

    /** The nicknames the friends tab lists, each followed by a comma. */
    private static String listed(Activity main) {
        ListAdapter a = ((ListView) main.findViewById(R.id.f_list)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Cursor) b.append(((Cursor) a.getItem(i)).getString(((Cursor) a.getItem(i)).getColumnIndex("NICKNAME"))).append(',');
        }
        return b.toString();
    }

    /** The friend row of the friends tab with that nickname, clicked or long-pressed as a finger would. */
    private void touchRow(Activity main, String nickname, boolean longPress) {
        ListView list = main.findViewById(R.id.f_list);
        ListAdapter a = list.getAdapter();
        for (int i = 1; i < a.getCount(); i++) {
            Cursor c = (Cursor) a.getItem(i);
            if (nickname.equals(c.getString(c.getColumnIndex("NICKNAME")))) {
                View row = a.getView(i, null, list);
                long id = a.getItemId(i);
                if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, i, id);
                else list.performItemClick(row, i, id);
                return;
            }
        }
        throw new AssertionError(nickname + " not in " + listed(main));
    }

    private static void text(Activity a, int id, String s) {
        ((WSEditText) a.findViewById(id)).setText(s);
    }

    private String alertText(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing())) host.run(100);
        String s = WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing() ? null
                : ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString();
        if (s != null) WSAlert.alertDialog.dismiss();
        return s;
    }

    private void until(String what, long ms, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The map of a screen's map fragment, as the fragment hands it on. */
    private GoogleMap map(Activity a) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        host.run(100);
        return map[0];
    }

    @Test
    public void friendListAndSearch() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        Activity main = login();
        assertTrue(listed(main), listed(main).contains("Kim,") && listed(main).contains("Lee,"));
        ((EditText) main.findViewById(R.id.search_edit)).setText("ki");
        host.run(200);
        assertEquals("Kim,", listed(main));
        ((EditText) main.findViewById(R.id.search_edit)).setText("zz");
        host.run(200);
        assertEquals("", listed(main));
    }

    @Test
    public void addFriendById() throws Exception {
        Activity main = login();
        main.findViewById(R.id.add_friend_btn).performClick();
        Activity add = host.runUntil(FriendAddActivity.class, 3000);
        assertTrue(String.valueOf(add), add instanceof FriendAddActivity);
        ((ViewPager) add.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(200);
        text(add, R.id.friend_id, "KimFish");
        add.findViewById(R.id.confirm_btn).performClick();
        assertEquals(add.getString(R.string.msg_add_friend), alertText(5000));
        assertEquals(kim, FriendModel.getFriendSeqById("kimfish"));
        assertTrue(server.account(me, "friends").contains(kim));
        // the same from the friend management screen: an unknown id, and one's own id
        Activity byId = host.start(new Intent(main, FriendManageAddByIdActivity.class));
        text(byId, R.id.friend_id, "nobody9");
        byId.findViewById(R.id.confirm_btn).performClick();
        assertEquals(byId.getString(R.string.msg_not_exist_id), alertText(5000));
        assertEquals("03", FriendAddRequestModel.getModel("nobody9").getRequestStatusCode());
        text(byId, R.id.friend_id, "Sailor");
        byId.findViewById(R.id.confirm_btn).performClick();
        assertEquals(byId.getString(R.string.msg_not_add_friend_self), alertText(2000));
        text(byId, R.id.friend_id, "kimfish");
        byId.findViewById(R.id.confirm_btn).performClick();
        assertEquals(byId.getString(R.string.msg_already_friend), alertText(2000));
    }

    @Test
    public void profileOpensChatAndRenames() throws Exception {
        server.addFriend(me, kim);
        Activity main = login();
        touchRow(main, "Kim", false);
        Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
        assertTrue(String.valueOf(profile), profile instanceof FriendProfileActivity);
        assertEquals("Kim", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        profile.findViewById(R.id.name).performClick();
        Activity rename = host.runUntil(FriendNameActivity.class, 3000);
        text(rename, R.id.name, "Captain Kim");
        shadowOf(rename).clickMenuItem(R.id.confirm);
        until("nickname synced", 5000, () -> server.account(me, "nicknames").contains("Captain Kim"));
        assertEquals("Captain Kim", FriendModel.getFriendDataBySeq(kim).getNICKNAME());
        // chat: a private room with the friend
        profile.findViewById(R.id.chat_room_btn).performClick();
        Intent chat = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(WithTalkRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(WithTalkRoomModel.getRoomSeq(kim), chat.getStringExtra("roomseq"));
        assertTrue(profile.isFinishing());
    }

    /** The tapped row's friend opens, whichever row the list drew last. */
    @Test
    public void tappedRowOpensThatFriendsProfile() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        Activity main = login();
        ListView list = main.findViewById(R.id.f_list);
        ListAdapter a = list.getAdapter();
        int kimAt = -1, leeAt = -1;
        for (int i = 1; i < a.getCount(); i++) {
            Cursor c = (Cursor) a.getItem(i);
            String name = c.getString(c.getColumnIndex("NICKNAME"));
            if ("Kim".equals(name)) kimAt = i;
            if ("Lee".equals(name)) leeAt = i;
        }
        View kimRow = a.getView(kimAt, null, list);
        long kimId = a.getItemId(kimAt);
        a.getView(leeAt, null, list);
        list.performItemClick(kimRow, kimAt, kimId);
        Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
        assertEquals("Kim", ((TextView) profile.findViewById(R.id.name)).getText().toString());
    }

    /** A photo the friend's app sent opens full size from the friend's profile. */
    @Test
    public void friendPhotoOpens() throws Exception {
        server.addFriend(me, kim);
        Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.app.getString(R.string.config_FILEWEBSERVICEPORT)
                + "/?workType=fileSend&fileKind=WFPP&fileKey=kimpic&accountSeq=" + kim).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(png.toByteArray());
        assertEquals(200, c.getResponseCode());
        Activity main = login();
        touchRow(main, "Kim", false);
        Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
        profile.findViewById(R.id.profile_pic).performClick();
        Activity photo = host.runUntil(FriendProfileImageActivity.class, 3000);
        assertTrue(String.valueOf(photo), photo instanceof FriendProfileImageActivity);
        assertEquals(kim, photo.getIntent().getStringExtra("friendSeq"));
        until("photo shown", 5000, () -> ((ImageView) photo.findViewById(R.id.profile_image)).getDrawable() != null);
    }

    @Test
    public void longPressHideAndBlock() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        MainActivity main = login();
        touchRow(main, "Kim", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        yes();
        host.run(300);
        assertTrue(listed(main), !listed(main).contains("Kim,"));
        assertEquals("2", FriendModel.getFriendDataBySeq(kim).getSTATUS());
        until("hide synced", 5000, () -> server.account(me, "hidden").contains(kim));
        Activity hidden = host.start(new Intent(main, FriendManageHiddenActivity.class));
        assertEquals(1, ((ListView) hidden.findViewById(R.id.f_list)).getAdapter().getCount());
        // a cursor over the same hidden list offers unhide from its row button too
        MoreFriendListCursorAdapter hiddenRows = new MoreFriendListCursorAdapter(hidden, FriendModel.getDataCursor(hidden, true, FriendModel.HIDE, false), FriendModel.HIDE, null, null);
        hiddenRows.getView(0, null, hidden.findViewById(R.id.f_list)).findViewById(R.id.confrimBtn).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.item1).getVisibility());
        touchRow(main, "Lee", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.item4).performClick();
        yes();
        host.run(300);
        assertTrue(listed(main), !listed(main).contains("Lee,"));
        until("block synced", 5000, () -> server.account(me, "blocked").contains(lee));
        Activity blocked = host.start(new Intent(main, FriendManageBlockActivity.class));
        assertEquals(1, ((ListView) blocked.findViewById(R.id.f_list)).getAdapter().getCount());
    }

    @Test
    public void groupOfFriends() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        Activity main = login();
        Activity groups = host.start(new Intent(main, GroupManageActivity.class));
        shadowOf(groups).clickMenuItem(0);
        host.run(200);
        ((TextView) groups.findViewById(R.id.group_name)).setText("Crew");
        ListView friends = groups.findViewById(R.id.group_friend_list);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if ("Lee".equals(((FriendModel) friends.getAdapter().getItem(i)).getNICKNAME()))
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
        }
        groups.findViewById(R.id.accept).performClick();
        host.run(200);
        ListView list = groups.findViewById(R.id.group_list);
        assertEquals(1, list.getAdapter().getCount());
        WithPOPGroupModel g = (WithPOPGroupModel) list.getAdapter().getItem(0);
        assertEquals("Crew", g.getGROUPNAME());
        assertEquals(java.util.List.of(lee), WithPOPGroupModel.getGroupMemberList(g.getGROUPSEQ()));
    }

    @Test
    public void contactsChangeAddsFriendsByPhone() throws Exception {
        server.setAccount(kim, "phone", "01055501234");
        Robolectric.setupContentProvider(AppHost.OneContact.class, ContactsContract.AUTHORITY);
        Activity main = login();
        host.app.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        until("friend by phone", 8000, () -> kim.equals(FriendModel.getFriendSeqById("kimfish")));
        assertTrue(server.account(me, "friends").contains(kim));
        until("listed on screen under the contact's name", 5000, () -> listed(main).contains("Park,"));
    }

    /**
     * After log-in the old-friend sync stores each friend again, under the name the phone's contacts
     * give, which a full refresh from friend management keeps.
     */
    @Test
    public void oldFriendSyncNamesFriendFromContacts() throws Exception {
        server.setAccount(kim, "phone", "01055501234");
        server.addFriend(me, kim);
        Robolectric.setupContentProvider(AppHost.OneContact.class, ContactsContract.AUTHORITY);
        MainActivity main = login();
        until("contact name", 8000, () -> listed(main).contains("Park,"));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(300);
        Activity manage = host.open(main, R.id.go_friend, FriendManageActivity.class);
        manage.findViewById(R.id.go_synchro).performClick();
        Dialog ring = ShadowDialog.getLatestDialog(); // the sync's progress ring; another screen's alert may come after it
        until("refreshed", 8000, () -> !ring.isShowing());
        assertEquals("Park", FriendModel.getFriendDataBySeq(kim).getNICKNAME());
    }

    /**
     * More tab, friend management: a contact who is no member is offered for an invite; once Kim and
     * Lee have that number, the add screen asks the server and recommends both; Lee added by ID and
     * Kim made a friend by synchronising, under the contact's name, are friends on the server, and
     * so on a new install.
     */
    @Test
    public void friendManagementInvitesRecommendsAndSyncsContacts() throws Exception {
        server.setAccount(me, "language", "EN"); // log-in sets it as the app's locale, which the new install below starts with (an empty one asks for a language first)
        Robolectric.setupContentProvider(AppHost.OneContact.class, ContactsContract.AUTHORITY);
        MainActivity main = login();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(300);
        Activity manage = host.open(main, R.id.go_friend, FriendManageActivity.class);
        Activity invite = host.open(manage, R.id.go_friend_invite, FriendManageInviteActivity.class);
        until("Park offered", 5000, () -> ((ListView) invite.findViewById(R.id.f_list)).getCount() == 1);
        invite.finish();
        server.setAccount(kim, "phone", "01055501234");
        server.setAccount(lee, "phone", "01055501234");
        Activity add = host.open(manage, R.id.go_add_friend, FriendManageAddActivity.class);
        ListView recommended = add.findViewById(R.id.f_list);
        until("Kim and Lee recommended", 5000, () -> recommended.getCount() == 2);
        Activity byId = host.open(add, R.id.id_find, FriendManageAddByIdActivity.class);
        text(byId, R.id.friend_id, "leeboat");
        byId.findViewById(R.id.confirm_btn).performClick();
        assertEquals(byId.getString(R.string.msg_add_friend), alertText(2000));
        until("Lee a friend on the server", 5000, () -> server.account(me, "friends").contains(lee));
        byId.finish();
        add.finish();
        host.run(200);
        manage.findViewById(R.id.go_synchro).performClick();
        until("Kim a friend as Park", 8000, () -> "1".equals(FriendModel.getFriendDataBySeq(kim).getSTATUS()));
        assertEquals("Park", FriendModel.getFriendDataBySeq(kim).getNICKNAME());
        until("server told", 5000, () -> server.account(me, "nicknames").contains("Park") && server.account(me, "friends").contains(kim));
        // a new install (its data gone, as the app wipes it when the account logs in elsewhere), with no contacts
        WSUtil.clearStatus();
        host.app.deleteDatabase("MMSC");
        host = new AppHost();
        login();
        assertEquals("1", FriendModel.getFriendDataBySeq(kim).getSTATUS());
        assertEquals("1", FriendModel.getFriendDataBySeq(lee).getSTATUS());
    }

    @Test
    public void blacklistGate() throws Exception {
        server.setAccount(me, "blackListMessage", "Blocked: unpaid");
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, me);
        WSUtil.setStatus(WSStatusTypeEnum.blackListKey, "BL" + me);
        WSUtil.setStatus(WSStatusTypeEnum.blackListMessage, "Blocked");
        host.launch();
        Activity gate = host.runUntil(BlackListActivity.class, 5000);
        assertTrue(String.valueOf(gate), gate instanceof BlackListActivity);
        until("reason from the server", 20000, () -> "Blocked: unpaid".equals(((TextView) gate.findViewById(R.id.blacklist_reason)).getText().toString()));
        // lifted: on the next start the probe clears the key and the gate lets the app go on
        server.setAccount(me, "blackListMessage", "");
        gate.findViewById(R.id.check_btn).performClick();
        host.launch();
        until("lifted", 20000, () -> WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty() && !(host.current() instanceof BlackListActivity));
    }

    /** Three hard jolts of the phone, more than half a second apart. */
    private void shake(SensorManager sm, Sensor acc) throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {40f, 0f, 9.8f}).setTimestamp(i).build());
            host.run(600);
        }
    }

    /** SOS taken in the More tab's services strip, a receiver chosen: a shake sends it to that receiver only, and so it does in a new process. */
    @Test
    public void sosTakenInStripSentByShaking() throws Exception {
        server.addFriend(me, kim);
        server.addFriend(me, lee);
        SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        Activity main = login();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        View more = (View) main.findViewById(R.id.go_profile).getParent();
        ViewGroup strip = (ViewGroup) ((ViewGroup) more.findViewById(R.id.sliding_tabs)).getChildAt(0);
        until("services listed", 5000, () -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        yes();
        until("SOS taken", 5000, () -> main.findViewById(R.id.go_SosReceiver).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.go_SosReceiver).performClick();
        Activity manage = host.runUntil(SosReceiverManageActivity.class, 3000);
        shadowOf(manage).clickMenuItem(0);
        host.run(200);
        ListView friends = manage.findViewById(R.id.friend_list);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if ("Kim".equals(((FriendModel) friends.getAdapter().getItem(i)).getNICKNAME()))
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
        }
        manage.findViewById(R.id.accept).performClick();
        host.run(200);
        assertEquals(1, ((ListView) manage.findViewById(R.id.sos_receiver_list)).getAdapter().getCount());
        until("receivers sent", 5000, () -> server.account(me, "sosReceivers").equals("[" + kim + "]"));
        shake(sm, acc);
        until("sosRcv for kim", 5000, () -> server.account(kim, "offline").contains("sosRcv"));
        assertTrue(!server.account(lee, "offline").contains("sosRcv"));
        // a new process (the app started again) with SOS in use listens for shakes from its start
        host = new AppHost();
        host.app.onCreate();
        host.launch();
        Activity again = host.untilMain(15000, true);
        assertTrue("online again: " + again, again instanceof MainActivity && "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed)));
        shake(sm, acc);
        until("second sosRcv for kim", 5000, () -> server.account(kim, "offline").split("sosRcv", -1).length == 3);
    }

    @Test
    public void sosAlertAndReceptionList() throws Exception {
        server.addFriend(me, kim);
        Activity main = login();
        try (Peer k = new Peer(server, host, kim)) {
            k.send("sosSend", "{\"sosReceiver\":\"" + me + "\",\"latitude\":\"35.1\",\"longitude\":\"129.0\",\"msgBody\":\"\",\"senderStatus\":\"1\"}");
            Activity call = host.runUntil(SosCallActivity.class, 8000);
            assertTrue(String.valueOf(call), call instanceof SosCallActivity);
            assertEquals("Kim", ((TextView) call.findViewById(R.id.sos_sender_name)).getText().toString());
            String sosSeq = call.getIntent().getStringExtra("sosSeq");
            call.findViewById(R.id.sos_close_btn).performClick();
            assertEquals(SOSRcvStatusModel.SOSRcvStatus.HIDE, SOSRcvStatusModel.getSosRcvStatusModel(sosSeq, kim).getSTATUS());
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
            main.findViewById(R.id.go_SosReception).performClick();
            Activity list = host.runUntil(SOSReceptionListActivity.class, 3000);
            ListView rows = list.findViewById(R.id.sos_rcv_list);
            assertEquals(1, rows.getAdapter().getCount());
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            Activity sos = host.runUntil(SOSReceptionActivity.class, 3000);
            assertEquals("From: Kim", ((TextView) sos.findViewById(R.id.desc1)).getText().toString());
            GoogleMap map = map(sos);
            until("sos marker", 3000, () -> map.getMarkers().size() == 1);
            assertEquals(new LatLng(35.1, 129.0), map.getMarkers().get(0).getPosition());
        }
    }

    /** Kim, aboard, shares a position with the user ashore: Kim's profile shows the vessel and the position row, which opens the map. */
    @Test
    public void shareLocationWithFriend() throws Exception {
        server.addFriend(me, kim);
        server.setAccount(kim, "place", "VESSEL");
        server.setAccount(kim, "vesselName", "Sea Star");
        Activity main = login();
        try (Peer k = new Peer(server, host, kim)) {
            touchRow(main, "Kim", false);
            Activity profile = host.runUntil(FriendProfileActivity.class, 3000);
            profile.findViewById(R.id.location_info).performClick();
            yes();
            assertEquals("REQ", k.next("friendLocationShareMsg").get("requestDiv").getAsString());
            until("request state", 5000, () -> FriendModel.getLocationShareFriend(kim) == FriendModel.LocationShareStatus.request);
            k.send("friendLocationShareRequest", "{\"friendSeq\":\"" + me + "\"}");
            until("shared", 5000, () -> FriendModel.getLocationShareFriend(kim) == FriendModel.LocationShareStatus.shared);
            assertEquals(kim, server.account(me, "locationShareWith"));
            // the friend's app reports a position; the location screen's map marks it and centres on it
            k.send("gpsLocationInfoSend", "{\"latitude\":\"34.5\",\"longitude\":\"128.25\",\"timegap\":\"0\"}");
            until("position taken", 5000, () -> server.account(kim, "gps").contains("34.5"));
            profile.onBackPressed();
            touchRow(main, "Kim", false);
            profile = host.runUntil(FriendProfileActivity.class, 3000);
            assertEquals("Sea Star", ((TextView) profile.findViewById(R.id.loc_text)).getText().toString());
            assertTrue(profile.findViewById(R.id.location_info).isShown());
            profile.findViewById(R.id.location_info).performClick();
            Activity location = host.runUntil(FriendLocationActivity.class, 3000);
            GoogleMap map = map(location);
            until("marker", 5000, () -> map.getMarkers().size() == 1);
            assertEquals(new LatLng(34.5, 128.25), map.getMarkers().get(0).getPosition());
            assertEquals(new LatLng(34.5, 128.25), map.getCameraPosition().target);
            // the friend ends it
            k.send("friendLocationShareCancel", "{\"friendSeq\":\"" + me + "\"}");
            until("cancelled", 5000, () -> FriendModel.getLocationShareFriend(kim) == FriendModel.LocationShareStatus.before);
        }
    }

    /** The location screen's menu lists the safety files the friend's vessel lets friends view; a row opens the file. */
    @Test
    public void vesselSafetyFileFromLocationMenu() throws Exception {
        server.addFriend(me, kim);
        server.setAccount(me, "locationShareWith", kim);
        server.setAccount(kim, "locationShareWith", me);
        server.setAccount(kim, "vesselInfoView", "Y");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String fileNum = server.addSafetyFile(kim, "Fire plan", "fire.png", png.toByteArray());
        Activity main = login();
        touchRow(main, "Kim", false);
        host.runUntil(FriendProfileActivity.class, 3000).findViewById(R.id.location_info).performClick();
        Activity location = host.runUntil(FriendLocationActivity.class, 3000);
        RoboMenu menu = new RoboMenu(location);
        location.onCreateOptionsMenu(menu);
        location.onOptionsItemSelected(menu.getItem(0));
        ListView safety = location.findViewById(R.id.safetyList);
        until("safety files listed", 5000, () -> safety.getAdapter() != null && safety.getAdapter().getCount() == 1);
        assertTrue(safety.isShown());
        assertEquals("Fire plan", ((TextView) safety.getAdapter().getView(0, null, safety).findViewById(R.id.title)).getText().toString());
        safety.performItemClick(safety.getAdapter().getView(0, null, safety), 0, 0);
        Activity file = host.runUntil(VesselSafetyActivity.class, 3000);
        assertEquals(fileNum, file.getIntent().getStringExtra("fileNum"));
        ImageView img = file.findViewById(R.id.imgVesselSafey);
        until("file shown", 5000, () -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 40);
    }

    @Test
    public void vesselReportsGpsPositions() throws Exception {
        server.setAccount(me, "place", "VESSEL");
        login();
        assertEquals("VESSEL", WSUtil.getStatus(WSStatusTypeEnum.place));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.5);
        fix.setLongitude(128.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        until("gps report", 5000, () -> server.account(me, "gps").contains("34.5"));
        assertTrue(server.account(me, "gps").contains("128.25"));
    }
}
