package com.mellevan.withsea.chats;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.Peer;
import com.mellevan.withsea.R;
import com.mellevan.withsea.gallery.GalleryFolderActivity;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.setting.WithTalkRoomFontActivity;
import com.mellevan.withsea.share.ShareActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.video.VideoRecordActivity;
import com.mellevan.withsea.video.VideoViewActivity;
import com.mellevan.withsea.withtalk.WithTalkNameActivity;
import com.mellevan.withsea.withtalk.WithTalkVoiceMessage;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomImageActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomInviteFriendActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats: the room list, a conversation with a friend, rename and invite, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatsJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, friend;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = AppHost.startServer();
        host = new AppHost();
        me = server.addAccount("talker1", "pass-1", "Kim");
        friend = server.addAccount("talker2", "pass-2", "Lee");
        server.addFriend(me, friend);
        server.addFriend(friend, me);
        WithTalkRoomActivity.currentRoom = null; // a room left open by an earlier test is no room on screen here
        ReflectionHelpers.setStaticField(WithTalkFileRequestWorker.class, "check", null); // nor are its file requests of a moment ago
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private Object state() throws Exception {
        return get(server, "st");
    }

    private Object account(String seq) throws Exception {
        return this.<Map<String, Object>>get(state(), "accounts").get(seq);
    }

    private MainActivity login() throws Exception {
        Activity main = host.login("talker1", "pass-1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    private void until(String what, Supplier<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !cond.get()) host.run(100);
        assertTrue(what, cond.get());
    }

    /** The row the list shows at pos, bound as the list binds it. */
    private static View row(ListView list, int pos) {
        shadowOf(list).populateItems();
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The room with the friend, opened as the friend profile's chat button opens it. */
    private WithTalkRoomActivity openRoomWithFriend() throws Exception {
        String room = WithTalkRoomModel.getRoomSeq(friend);
        if (room == null) room = WithTalkRoomModel.createRoom(me, Arrays.asList(friend), null, "P", null);
        return (WithTalkRoomActivity) host.start(new Intent(host.app, WithTalkRoomActivity.class).putExtra("roomseq", room));
    }

    @Test
    public void sendTextToFriendIsDeliveredThenRead() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            login();
            WithTalkRoomActivity room = openRoomWithFriend();
            ((TextView) room.findViewById(R.id.talkmsg)).setText("Ahoy Lee");
            room.findViewById(R.id.send_btn).performClick();
            JsonObject got = peer.next("message");
            assertEquals("Ahoy Lee", got.get("message").getAsString());
            assertEquals(me, got.get("fromAccountSeq").getAsString());
            ListView list = (ListView) room.findViewById(R.id.sb_talk_list);
            until("sent, unread by one", () -> {
                if (list.getCount() == 0) return false;
                View r = row(list, list.getCount() - 1);
                return text(r, R.id.rowMsg).equals("Ahoy Lee") && text(r, R.id.msgStatus).equals("1");
            });
            // the friend reads it: the count goes away
            peer.send("msgcb", "{\"roomSeq\":\"" + got.get("roomSeq").getAsString() + "\",\"fromAccountSeq\":\"" + me
                    + "\",\"msgSeq\":\"" + got.get("msgSeq").getAsString() + "\",\"cbPlace\":\"SHORE\",\"msgType\":\"WithTalk\",\"status\":\"03\"}");
            until("read", () -> text(row(list, list.getCount() - 1), R.id.msgStatus).isEmpty());
        }
    }

    /** A picture picked from the phone's gallery is sent to the friend and stays in the gallery. */
    @Test
    public void pictureFromGalleryIsSentAndStaysInGallery() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            login();
            WithTalkRoomActivity room = openRoomWithFriend();
            File photo = new File(host.app.getExternalFilesDir(null), "harbour.png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
            room.findViewById(R.id.sb_attach_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Picture
            Activity gallery = host.runUntil(GalleryFolderActivity.class, 5000);
            assertTrue(String.valueOf(gallery), gallery instanceof GalleryFolderActivity);
            // the gallery's screens hand back the picked picture's own path
            gallery.setResult(GalleryFolderActivity.GALLERY_MULTI_PICKER_RESULT_OK, new Intent()
                    .putStringArrayListExtra("pathes", new ArrayList<>(Arrays.asList(photo.getPath()))).putExtra("imgSize", "GENERAL"));
            gallery.finish();
            assertEquals("Y", peer.next("message").get("isFile").getAsString());
            assertTrue("still in the gallery", photo.exists());
        }
    }

    /** The video screen, opened from the attach menu of a room whose friend has left, still takes a recording. */
    @Test
    public void videoRecorderWorksInRoomWhoseFriendLeft() throws Exception {
        login();
        WithTalkRoomActivity room = openRoomWithFriend();
        FriendModel.changeStatus(friend, FriendModel.EXIT);
        room.findViewById(R.id.sb_attach_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Video
        Activity recorder = host.runUntil(VideoRecordActivity.class, 5000);
        assertTrue(String.valueOf(recorder), recorder instanceof VideoRecordActivity);
        assertTrue(recorder.findViewById(R.id.videoButton).hasOnClickListeners());
    }

    /** The friend's app sends a talk message to this user in the friend's room. */
    private void say(Peer peer, String room, String msgSeq, String text) throws Exception {
        peer.send("message", "{\"msgSeq\":\"" + msgSeq + "\",\"roomSeq\":\"" + room + "\",\"message\":\"" + text
                + "\",\"isFile\":\"N\",\"fileKey\":\"\",\"roomKind\":\"P\",\"fromAccountName\":\"Lee\",\"fromAccountId\":\"talker2\","
                + "\"fromAccountPlace\":\"SHORE\",\"toAccountSeq\":\"" + me + "\",\"msgType\":\"WithTalk\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
        peer.next("messageR");
    }

    private static WithTalkRoomListModel room(ListView list, int pos) {
        shadowOf(list).populateItems();
        return (WithTalkRoomListModel) list.getItemAtPosition(pos);
    }

    /**
     * The friend's message is listed unread, then shown in the room at the time it was sent, in the device's zone (UTC, then Sydney
     * in summer time and Pago Pago west of UTC-9; not the server's UTC+9), as is the reply; the list shows a time for today's last
     * message and a date for one of yesterday.
     */
    @Test
    public void receivedMessageShowsInRoomListWithUnreadCountThenInRoom() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            long sent = System.currentTimeMillis();
            say(peer, "R-lee-1", "7", "Hi Kim");
            until("listed with one unread", () -> chats.getCount() == 1 && "1".equals(room(chats, 0).getNOTREADMSGCOUNT()));
            assertEquals("Hi Kim", text(row(chats, 0), R.id.rowMsg));
            chats.performItemClick(row(chats, 0), 0, 0);
            Activity r = host.runUntil(WithTalkRoomActivity.class, 5000);
            ListView list = (ListView) r.findViewById(R.id.sb_talk_list);
            assertEquals("Hi Kim", text(row(list, list.getCount() - 1), R.id.rowMsg));
            java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(host.app);
            String shown = text(row(list, list.getCount() - 1), R.id.rowDate);
            assertTrue(shown, shown.equals(time.format(new Date(sent))) || shown.equals(time.format(new Date())));
            // opening the room tells the friend it was read
            JsonObject cb = peer.next("msgcbDelivery");
            assertEquals("7", cb.get("msgSeq").getAsString());
            assertEquals(me, cb.get("senderSeq").getAsString());
            ((TextView) r.findViewById(R.id.msg_send_box_layout).findViewById(R.id.talkmsg)).setText("Hi Lee");
            r.findViewById(R.id.send_btn).performClick();
            until("reply listed", () -> "Hi Lee".equals(((WithTalkModel) list.getAdapter().getItem(list.getCount() - 1)).getMSGBODY()));
            String last = room(chats, 0).getSENDDATE();
            for (String in : new String[]{"Australia/Sydney", "Pacific/Pago_Pago"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(in));
                java.text.DateFormat clock = android.text.format.DateFormat.getTimeFormat(host.app);
                for (int i : new int[]{list.getCount() - 2, list.getCount() - 1}) {
                    String at = text(row(list, i), R.id.rowDate);
                    assertTrue(in + " " + at, at.equals(clock.format(new Date(sent))) || at.equals(clock.format(new Date())));
                }
                room(chats, 0).setSENDDATE(last);
                String at = text(row(chats, 0), R.id.rowDate);
                assertTrue(in + " " + at, at.equals(clock.format(new Date(sent))) || at.equals(clock.format(new Date())));
                Calendar yesterday = Calendar.getInstance();
                yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE), 0, 0, 0);
                yesterday.add(Calendar.MINUTE, -1);
                SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                server.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
                room(chats, 0).setSENDDATE(server.format(yesterday.getTime()));
                assertEquals(in, WSUtil.getAppDateFormat().format(yesterday.getTime()), text(row(chats, 0), R.id.rowDate));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void messageArrivingInOpenRoomIsReadAtOnce() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            MainActivity main = login();
            WithTalkRoomActivity room = openRoomWithFriend();
            say(peer, room.getIntent().getStringExtra("roomseq"), "12", "Look astern");
            assertEquals("12", peer.next("msgcbDelivery").get("msgSeq").getAsString());
            ListView list = (ListView) room.findViewById(R.id.sb_talk_list);
            until("shown", () -> list.getCount() > 0 && text(row(list, list.getCount() - 1), R.id.rowMsg).equals("Look astern"));
            ListView chats = (ListView) main.findViewById(R.id.withtalk_room_list);
            until("listed as read", () -> chats.getCount() == 1 && "0".equals(room(chats, 0).getNOTREADMSGCOUNT()));
        }
    }

    @Test
    public void renameRoomFromRoomListLongPress() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            MainActivity main = login();
            ListView chats = (ListView) main.findViewById(R.id.withtalk_room_list);
            say(peer, "R-lee-2", "8", "Fair winds");
            until("listed", () -> chats.getCount() == 1);
            chats.getOnItemLongClickListener().onItemLongClick(chats, row(chats, 0), 0, 0);
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            menu.getListView().performItemClick(null, 0, 0);
            Activity name = host.runUntil(WithTalkNameActivity.class, 5000);
            ((WSEditText) name.findViewById(R.id.name)).setText("Deck crew");
            shadowOf(name).clickMenuItem(R.id.confirm);
            assertTrue(host.run(500) instanceof MainActivity);
            assertEquals("Deck crew", WithTalkRoomModel.getRoomDataBySeq(room(chats, 0).getROOMSEQ()).getROOMNAME());
            until("list shows the name", () -> text(row(chats, 0), R.id.rowName).equals("Deck crew"));
            // the alarm switched off in the room's side menu shows muted on the row; the long-press then offers it on again
            chats.performItemClick(row(chats, 0), 0, 0);
            Activity room = host.runUntil(WithTalkRoomActivity.class, 5000);
            shadowOf(room).clickMenuItem(R.id.sb_menu_room);
            room.findViewById(R.id.alarmbtn).performClick();
            room.finish();
            assertTrue(host.run(300) instanceof MainActivity);
            assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.notice_clear).getVisibility());
            chats.getOnItemLongClickListener().onItemLongClick(chats, row(chats, 0), 0, 0);
            menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.label_alarm_receive_on), menu.getListView().getItemAtPosition(1));
            menu.getListView().performItemClick(null, 1, 0);
            until("alarm on again", () -> row(chats, 0).findViewById(R.id.notice_clear).getVisibility() == View.GONE);
        }
    }

    /** Then the first message in the group room puts it in the chat list at once. */
    @Test
    public void inviteFriendTurnsPrivateRoomIntoGroupRoom() throws Exception {
        String third = server.addAccount("talker3", "pass-3", "Park");
        server.addFriend(me, third);
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "N"); // internet, as the connection setting stores it
            WithTalkRoomActivity room = openRoomWithFriend();
            Fragment menu = room.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            menu.getView().findViewById(R.id.add_join).performClick();
            Activity invite = host.runUntil(WithTalkRoomInviteFriendActivity.class, 5000);
            assertTrue(String.valueOf(invite), invite instanceof WithTalkRoomInviteFriendActivity);
            ListView friends = (ListView) invite.findViewById(R.id.add_friend_list);
            until("friends listed", () -> friends.getCount() == 2);
            for (int i = 0; i < friends.getCount(); i++) {
                View r = row(friends, i);
                if (text(r, R.id.friend_name).equals("Park")) r.findViewById(R.id.check_layout).performClick();
                else assertFalse("already in the room", r.findViewById(R.id.check).isEnabled());
            }
            shadowOf(invite).clickMenuItem(R.id.confirm);
            JsonObject in = peer.next("withTalkIn");
            assertEquals(third, in.get("newJoinersSeq").getAsString());
            assertEquals(friend, in.get("oldJoinersSeq").getAsString());
            until("invite done", invite::isFinishing);
            assertTrue(host.run(100) == room);
            String group = in.get("roomSeq").getAsString();
            assertEquals("G", WithTalkRoomModel.getRoomDataBySeq(group).getROOMKIND());
            assertEquals(2, WithTalkRoomModel.getJoinsSeqList(group).size());
            assertTrue(room.getTitle().toString(), room.getTitle().toString().endsWith("(3)"));
            ((TextView) room.findViewById(R.id.talkmsg)).setText("All hands");
            room.findViewById(R.id.send_btn).performClick();
            assertEquals(group, peer.next("message").get("roomSeq").getAsString());
            until("group room listed", () -> chats.getCount() == 1 && group.equals(room(chats, 0).getROOMSEQ()));
        }
    }

    /**
     * Park joined Lee's group room while the app heard nothing of it: opening the room asks the
     * server who is in it; Park shows joined in the side menu and gets the next message.
     */
    @Test
    public void groupRoomAsksServerWhoIsIn() throws Exception {
        String third = server.addAccount("talker3", "pass-3", "Park");
        server.addFriend(me, third);
        try (Peer peer = new Peer(server, host, friend); Peer park = new Peer(server, host, third)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            peer.send("message", "{\"msgSeq\":\"14\",\"roomSeq\":\"G-lee-1\",\"message\":\"Crew list\",\"isFile\":\"N\",\"fileKey\":\"\",\"roomKind\":\"G\","
                    + "\"fromAccountName\":\"Lee\",\"fromAccountId\":\"talker2\",\"fromAccountPlace\":\"SHORE\",\"toAccountSeq\":\"" + me
                    + "\",\"msgType\":\"WithTalk\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
            peer.next("messageR");
            until("listed", () -> chats.getCount() == 1);
            synchronized (state()) {
                this.<Map<String, Set<String>>>get(state(), "rooms").get("G-lee-1").add(third);
            }
            chats.performItemClick(row(chats, 0), 0, 0);
            WithTalkRoomActivity room = (WithTalkRoomActivity) host.runUntil(WithTalkRoomActivity.class, 5000);
            until("three in the room", () -> room.getTitle().toString().endsWith("(3)"));
            ListView members = ((ListFragment) room.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
            until("Park listed", () -> members.getCount() == 3);
            for (int i = 0; i < members.getCount(); i++) {
                View r = row(members, i);
                if (text(r, R.id.friend_name).equals("Park")) assertEquals("joined", View.GONE, r.findViewById(R.id.notReceive).getVisibility());
            }
            ((TextView) room.findViewById(R.id.msg_send_box_layout).findViewById(R.id.talkmsg)).setText("Welcome aboard"); // not a row's talkmsg
            room.findViewById(R.id.send_btn).performClick();
            assertEquals("Welcome aboard", park.next("message").get("message").getAsString());
        }
    }

    /** Logged in, Lee's app writes in a group room of Lee, this user and Park: the chat list, once it lists the room. */
    private ListView loginWithGroupRoom(Peer lee, String park) throws Exception {
        ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
        lee.send("message", "{\"msgSeq\":\"15\",\"roomSeq\":\"G-lee-2\",\"message\":\"Crew list\",\"isFile\":\"N\",\"fileKey\":\"\",\"roomKind\":\"G\","
                + "\"fromAccountName\":\"Lee\",\"fromAccountId\":\"talker2\",\"fromAccountPlace\":\"SHORE\",\"toAccountSeq\":\"" + me + "," + park
                + "\",\"msgType\":\"WithTalk\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
        lee.next("messageR");
        until("listed", () -> chats.getCount() == 1);
        return chats;
    }

    /** Park's app connects again through the place the server now has for him (a vessel's PIK, or ashore). */
    private void parkConnectsFrom(String park, String place, String pik) throws Exception {
        server.setAccount(park, "place", place);
        server.setAccount(park, "pik", pik);
        new Peer(server, host, park).close();
    }

    /** Whether one of the room's rows reads the text. */
    private static boolean shows(ListView talk, String text) {
        for (int i = 0; i < talk.getCount(); i++) {
            View msg = row(talk, i).findViewById(R.id.rowMsg);
            if (msg instanceof TextView && ((TextView) msg).getText().toString().equals(text)) return true;
        }
        return false;
    }

    /** Whether the room's side menu marks Park as not receiving: a mark that is seen, on a row in the out colour. */
    private static boolean parkMarkedOut(WithTalkRoomActivity room) {
        ListView members = ((ListFragment) room.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        for (int i = 0; i < members.getCount(); i++) {
            View r = row(members, i);
            if (!text(r, R.id.friend_name).equals("Park")) continue;
            View mark = r.findViewById(R.id.notReceive);
            if (mark.getVisibility() != View.VISIBLE) return false;
            r.measure(0, 0);
            assertTrue("mark seen", mark.getMeasuredWidth() > 0 && mark.getMeasuredHeight() > 0);
            assertEquals(room.getColor(R.color.C_sub_theme6), ((android.graphics.drawable.ColorDrawable) r.getBackground()).getColor());
            return true;
        }
        throw new AssertionError("Park not listed");
    }

    /** Park, in a group room with this phone, goes aboard: the room shows him out and keeps him out when opened again; ashore again he is in. */
    @Test
    public void groupMemberAboardIsOutOfRoomUntilAshore() throws Exception {
        String park = server.addAccount("talker3", "pass-3", "Park");
        server.addFriend(me, park);
        try (Peer lee = new Peer(server, host, friend); Peer first = new Peer(server, host, park)) {
            ListView chats = loginWithGroupRoom(lee, park);
            chats.performItemClick(row(chats, 0), 0, 0);
            WithTalkRoomActivity room = (WithTalkRoomActivity) host.runUntil(WithTalkRoomActivity.class, 5000);
            ListView talk = (ListView) room.findViewById(R.id.sb_talk_list);
            until("Park in", () -> !parkMarkedOut(room));
            parkConnectsFrom(park, "VESSEL", "PIK7");
            String out = room.getString(R.string.msg_grouproom_out).replace("#name", "Park");
            until("Park's row", () -> shows(talk, out));
            until("Park out", () -> parkMarkedOut(room));
            room.finish();
            chats.performItemClick(row(chats, 0), 0, 0);
            WithTalkRoomActivity again = (WithTalkRoomActivity) host.runUntil(WithTalkRoomActivity.class, 5000);
            host.run(2000); // the server told who is in (grpJoinerRefresh)
            assertTrue("still out", parkMarkedOut(again));
            parkConnectsFrom(park, "SHORE", "PIK0");
            ListView list = (ListView) again.findViewById(R.id.sb_talk_list);
            String in = room.getString(R.string.msg_grouproom_in).replace("#name", "Park");
            until("Park in again", () -> shows(list, in) && !parkMarkedOut(again));
        }
    }

    /** Park goes aboard while this phone's app is closed: it learns so when it connects again. */
    @Test
    public void groupMemberWentAboardWhileAppClosedIsOutAfterConnect() throws Exception {
        String park = server.addAccount("talker3", "pass-3", "Park");
        server.addFriend(me, park);
        try (Peer lee = new Peer(server, host, friend); Peer first = new Peer(server, host, park)) {
            ListView chats = loginWithGroupRoom(lee, park);
            LocalBroadcastManager.getInstance(host.app).sendBroadcastSync(new Intent("com.mellevan.FORCE_DISCONNECT_INTENT"));
            host.waitFor(() -> !server.state("online").contains(me + "="), 5000);
            parkConnectsFrom(park, "VESSEL", "PIK7");
            host = new AppHost(); // opened again
            host.launch();
            ListView list = (ListView) host.untilMain(15000, true).findViewById(R.id.withtalk_room_list);
            host.waitFor(() -> "09".equals(WithTalkModel.getChatsData("G-lee-2", 1, 1, 0).get(0).getMSGTYPE()), 10000); // Park's row stored
            list.performItemClick(row(list, 0), 0, 0);
            WithTalkRoomActivity room = (WithTalkRoomActivity) host.runUntil(WithTalkRoomActivity.class, 5000);
            ListView talk = (ListView) room.findViewById(R.id.sb_talk_list);
            assertTrue("Park's row", shows(talk, room.getString(R.string.msg_grouproom_out).replace("#name", "Park")));
            assertTrue("out", parkMarkedOut(room));
        }
    }

    @Test
    public void chosenFontSizeAppliesToRoomMessages() throws Exception {
        login();
        Activity font = host.start(new Intent(host.app, WithTalkRoomFontActivity.class));
        font.findViewById(R.id.set_fontxlLayout).performClick();
        WithTalkRoomActivity room = openRoomWithFriend();
        ((TextView) room.findViewById(R.id.talkmsg)).setText("Big letters");
        room.findViewById(R.id.send_btn).performClick();
        ListView list = (ListView) room.findViewById(R.id.sb_talk_list);
        until("shown", () -> list.getCount() > 0);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, room.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row(list, list.getCount() - 1).findViewById(R.id.rowMsg)).getTextSize(), 0.01);
    }

    @Test
    public void messagesSentWhileOfflineArriveAtLoginOnceEach() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            say(peer, "R-lee-3", "9", "Are you there");
            say(peer, "R-lee-3", "10", "Call me");
        }
        synchronized (state()) {
            // the server hands the last one over twice, as when its acknowledgement was lost
            JsonArray talk = this.<Map<String, JsonArray>>get(account(me), "offline").get("talkList");
            talk.add(talk.get(1));
        }
        ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
        until("both unread in one room", () -> chats.getCount() == 1 && "2".equals(room(chats, 0).getNOTREADMSGCOUNT()));
        host.run(1000);
        assertEquals("2", room(chats, 0).getNOTREADMSGCOUNT());
        assertEquals("Call me", room(chats, 0).getMSGBODY());
    }

    /** The friend's app uploads a file and sends it as a talk message in the friend's room. */
    private void sendFile(Peer peer, String room, String msgSeq, String fileKind) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String key = friend + msgSeq;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.app.getString(R.string.config_FILEWEBSERVICEPORT)
                + "/?workType=fileSend&accountSeq=" + friend + "&fileKind=" + fileKind + "&fileKey=" + key).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(png.toByteArray());
        assertEquals(200, c.getResponseCode());
        peer.send("message", "{\"msgSeq\":\"" + msgSeq + "\",\"roomSeq\":\"" + room + "\",\"message\":\"\",\"isFile\":\"Y\",\"fileKey\":\"" + key
                + "\",\"roomKind\":\"P\",\"fromAccountName\":\"Lee\",\"fromAccountId\":\"talker2\",\"fromAccountPlace\":\"VESSEL\",\"toAccountSeq\":\""
                + me + "\",\"msgType\":\"WithTalk\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
        peer.next("messageR");
    }

    /** The friend's location-share request and answer in the room: each row reads its friend's share state, whatever row its view showed before, and another room's answer leaves them. */
    @Test
    public void locationShareRowsFollowTheirFriendsState() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            login();
            peer.send("friendLocationShareMsg", "{\"receiveSeq\":\"" + me + "\"}");
            peer.send("friendLocationShareRequest", "{\"friendSeq\":\"" + me + "\"}");
            host.waitFor(() -> FriendModel.getLocationShareFriend(friend) == FriendModel.LocationShareStatus.shared, 10000);
            ListView list = (ListView) openRoomWithFriend().findViewById(R.id.sb_talk_list);
            until("listed", () -> list.getCount() == 3); // the day, the request and the answer
            int request = "07".equals(((WithTalkModel) list.getItemAtPosition(1)).getMSGTYPE()) ? 1 : 2, answer = 3 - request;
            View asked = row(list, request);
            assertEquals(host.app.getString(R.string.label_accept), text(asked, R.id.rowBtn));
            assertEquals(((WithTalkModel) list.getItemAtPosition(answer)).getMSGBODY(), text(row(list, answer), R.id.rowMsg));
            LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.mellevan.LOCATION_SHARE_FRIEND_INTENT").putExtra("roomSeq", "another room"));
            host.run(100);
            assertEquals(host.app.getString(R.string.label_accept), text(asked, R.id.rowBtn));
            assertTrue(asked.findViewById(R.id.rowBtn).isClickable());
            FriendModel.setLocationShareFriendConfirm(friend, "03");
            View answered = row(list, answer);
            assertEquals(host.app.getString(R.string.msg_friend_location_confirm), text(answered, R.id.rowMsg));
            assertEquals(host.app.getString(R.string.msg_friend_location_confirm), text(list.getAdapter().getView(request, asked, list), R.id.rowBtn));
            FriendModel.setLocationShareFriendConfirm(friend, "01"); // asked again
            assertEquals(host.app.getString(R.string.label_accept), text(list.getAdapter().getView(request, asked, list), R.id.rowBtn));
            assertEquals(((WithTalkModel) list.getItemAtPosition(answer)).getMSGBODY(), text(list.getAdapter().getView(answer, answered, list), R.id.rowMsg));
        }
    }

    /** The room the chat list shows first, opened by a tap; its list. */
    private ListView openFirstRoom(ListView chats) throws Exception {
        until("listed", () -> chats.getCount() > 0);
        chats.performItemClick(row(chats, 0), 0, 0);
        return (ListView) host.runUntil(WithTalkRoomActivity.class, 5000).findViewById(R.id.sb_talk_list);
    }

    @Test
    public void receivedPictureFromVesselOpensInPictureViewer() throws Exception {
        server.setAccount(friend, "place", "VESSEL");
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            sendFile(peer, "R-lee-4", "21", "WFTG_B");
            ListView list = openFirstRoom(chats);
            int last = list.getCount() - 1;
            View pic = row(list, last);
            // the friend is aboard: the row shows a message from the sea
            assertEquals(View.VISIBLE, pic.findViewById(R.id.status_sea_talk).getVisibility());
            list.performItemClick(pic, last, 0);
            Activity viewer = host.runUntil(WithTalkRoomImageActivity.class, 5000);
            assertTrue(String.valueOf(viewer), viewer instanceof WithTalkRoomImageActivity);
            assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.paging));
            assertEquals("Lee", text(viewer.getWindow().getDecorView(), R.id.user_name));
        }
    }

    @Test
    public void receivedVideoIsFetchedThenPlays() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            // the stand-in serves one file for the thumbnail and the clip, so the clip is a picture's bytes
            sendFile(peer, "R-lee-5", "22", "WFMD");
            ListView list = openFirstRoom(chats);
            until("thumbnail fetched", () -> row(list, list.getCount() - 1).findViewById(R.id.btnVideoDown).getVisibility() == View.VISIBLE);
            row(list, list.getCount() - 1).findViewById(R.id.btnVideoDown).performClick();
            until("clip fetched", () -> row(list, list.getCount() - 1).findViewById(R.id.btnVideoPlay).getVisibility() == View.VISIBLE);
            FriendModel.changeStatus(friend, FriendModel.EXIT); // the sender has left, so the room lists no member
            list.performItemClick(row(list, list.getCount() - 1), list.getCount() - 1, 0);
            Activity player = host.runUntil(VideoViewActivity.class, 5000);
            assertTrue(String.valueOf(player), player instanceof VideoViewActivity);
            String clip = player.getIntent().getStringExtra("filePath");
            assertTrue(new File(clip).exists());
            assertEquals(clip + ".mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        }
    }

    @Test
    public void voiceMessagesSentAndReceivedPlayFromTheirRowsAndPause() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // every clip lasts 3 s
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            sendFile(peer, "R-lee-8", "25", "WFVF");
            ListView list = openFirstRoom(chats);
            until("voice fetched", () -> new File(((WithTalkModel) list.getItemAtPosition(list.getCount() - 1)).getFILEPATH()).exists());
            WithTalkRoomActivity room = (WithTalkRoomActivity) host.current();
            room.findViewById(R.id.sb_voice_btn).performClick();
            assertEquals(room.getString(R.string.msg_voice_recording), text(WithTalkVoiceMessage.alertDialog.getWindow().getDecorView(), R.id.alertContent));
            Files.write(Paths.get(ChatsJobsTest.<String>get(room, "voicePath")), new byte[]{1, 2, 3}); // what the microphone recorded
            room.findViewById(R.id.sb_voice_btn).performClick();
            assertFalse(WithTalkVoiceMessage.isAlertDialog());
            assertEquals("Y", peer.next("message").get("isFile").getAsString());
            until("sent voice shown", () -> list.getCount() > 1 && ((WithTalkModel) list.getItemAtPosition(list.getCount() - 1)).getSENDERSEQ().equals(me));
            for (int pos : new int[]{list.getCount() - 2, list.getCount() - 1}) {
                shadowOf(list).populateItems();
                View r = list.getChildAt(pos - list.getFirstVisiblePosition());
                SeekBar bar = (SeekBar) r.findViewById(R.id.playSeekBar);
                assertEquals("the bubble has no text", "", text(r, R.id.msgChat));
                list.performItemClick(r, pos, 0); // the row's play icon
                host.run(500);
                int at = bar.getProgress();
                assertTrue("playing at " + at, at > 0 && bar.getMax() == 3000);
                list.performItemClick(r, pos, 0);
                at = bar.getProgress();
                host.run(500);
                assertEquals("paused", at, bar.getProgress());
            }
        }
    }

    /**
     * Two recordings in one room, of 2 s and, 20 s later, of 45 s: each records until tapped again,
     * the second past the minute since the first began.
     */
    @Test
    public void eachVoiceRecordingLastsUntilTappedAgain() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            login();
            WithTalkRoomActivity room = openRoomWithFriend();
            for (long ms : new long[]{2000, 45000}) {
                if (ms > 2000) userWaits(20000);
                room.findViewById(R.id.sb_voice_btn).performClick();
                MediaRecorder mic = get(get(room, "voiceRecorder"), "mediaRecorder");
                long start = SystemClock.uptimeMillis();
                if (ms < 10000) host.run(ms); // as the host runs the app
                else userWaits(ms);
                assertTrue("recorded " + (SystemClock.uptimeMillis() - start), SystemClock.uptimeMillis() - start >= ms);
                assertEquals("recording of " + ms, ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
                assertEquals(room.getString(R.string.msg_voice_recording), text(WithTalkVoiceMessage.alertDialog.getWindow().getDecorView(), R.id.alertContent));
                Files.write(Paths.get(ChatsJobsTest.<String>get(room, "voicePath")), new byte[]{1, 2, 3}); // what the microphone recorded
                room.findViewById(R.id.sb_voice_btn).performClick();
                assertEquals("Y", peer.next("message").get("isFile").getAsString());
            }
        }
    }

    /** The user waits ms with the app open: the clock moves on in steps of a second, the host running the app between. */
    private void userWaits(long ms) throws Exception {
        for (long t = 0; t < ms; t += 1000) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            host.run(10);
        }
    }

    /** What the user picks from the system's share sheet: this app's share screen, as the manifest offers it. */
    private ShareActivity shareScreen(Intent send) throws Exception {
        android.content.pm.ResolveInfo info = host.app.getPackageManager().resolveActivity(send, 0);
        assertEquals(ShareActivity.class.getName(), info.activityInfo.name);
        return (ShareActivity) host.start(send.setClassName(host.app, info.activityInfo.name));
    }

    @Test
    public void messageIsForwardedToAnotherFriend() throws Exception {
        String third = server.addAccount("talker3", "pass-3", "Park");
        server.addFriend(me, third);
        server.addFriend(third, me);
        try (Peer lee = new Peer(server, host, friend); Peer park = new Peer(server, host, third)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            say(lee, "R-lee-6", "23", "Storm ahead");
            ListView list = openFirstRoom(chats);
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, list.getCount() - 1), list.getCount() - 1, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            Intent chooser = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            ShareActivity share = shareScreen((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
            ListView friends = (ListView) share.findViewById(R.id.f_list);
            until("friends listed", () -> friends.getCount() == 2);
            for (int i = 0; i < friends.getCount(); i++) {
                if (text(row(friends, i), R.id.rowName).equals("Park")) friends.performItemClick(row(friends, i), i, 0);
            }
            shadowOf(share).clickMenuItem(R.id.confirm);
            JsonObject got = park.next("message");
            assertEquals("Storm ahead", got.get("message").getAsString());
            assertEquals(me, got.get("fromAccountSeq").getAsString());
            Activity room = host.runUntil(WithTalkRoomActivity.class, 5000);
            assertEquals(got.get("roomSeq").getAsString(), room.getIntent().getStringExtra("roomseq"));
        }
    }

    @Test
    public void textSharedFromAnotherAppLandsInChosenRoom() throws Exception {
        try (Peer peer = new Peer(server, host, friend)) {
            ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
            say(peer, "R-lee-7", "24", "Send me the tide table");
            until("listed", () -> chats.getCount() == 1);
            ShareActivity share = shareScreen(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "High water 06:12"));
            ((ViewPager) share.findViewById(R.id.share_pager)).setCurrentItem(1);
            host.run(200);
            ListView rooms = (ListView) share.findViewById(R.id.c_list);
            rooms.performItemClick(row(rooms, 0), 0, 0);
            shadowOf(share).clickMenuItem(R.id.confirm);
            JsonObject got = peer.next("message");
            assertEquals("High water 06:12", got.get("message").getAsString());
            Activity room = host.runUntil(WithTalkRoomActivity.class, 5000);
            assertEquals(room(chats, 0).getROOMSEQ(), got.get("roomSeq").getAsString());
            assertEquals(room(chats, 0).getROOMSEQ(), room.getIntent().getStringExtra("roomseq"));
        }
    }

    /** A room of the chat list whose last message, from the friend, was sent at that date. */
    private WithTalkRoomListModel listed(String roomSeq, String sendDate) {
        WithTalkRoomListModel m = new WithTalkRoomListModel();
        m.setROOMSEQ(roomSeq);
        m.setROOMKIND("P");
        m.setISFILE("N");
        m.setMSGTYPE("00");
        m.setMSGBODY("Ahoy");
        m.setJOINS("Lee");
        m.setJOINSACCOUNT(friend);
        m.setISALARM("Y");
        m.setNOTREADMSGCOUNT("0");
        m.setSENDDATE(sendDate);
        return m;
    }

    @Test
    public void chatListKeepsRoomsByLastMessageDateAndShowsAnotherDaysDate() throws Exception {
        ListView chats = (ListView) login().findViewById(R.id.withtalk_room_list);
        WithTalkRoomListArrayAdapter rooms = new WithTalkRoomListArrayAdapter(host.app, R.layout.withtalk_withtalkroom_list_row, new ArrayList<>());
        rooms.setDataFromAnyThread(listed("R-new", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        // a message of long ago that arrives last does not put its room on top
        rooms.changeDataFromAnyThread(listed("R-old", "2020-01-02 20:00:00")); // the server's UTC+9: 2 January in a device zone from UTC-11 to UTC+12
        host.run(100);
        assertEquals("R-new", rooms.getItem(0).getROOMSEQ());
        assertEquals(WSUtil.getAppDateFormat().format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02")),
                text(rooms.getView(1, null, chats), R.id.rowDate));
    }
}
