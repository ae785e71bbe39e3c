package com.mellevan.withsea.posts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.Peer;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.freeservice.FreeServiceMainNoticeActivity;
import com.mellevan.withsea.gallery.GalleryFolderActivity;
import com.mellevan.withsea.gallery.GalleryGridActivity;
import com.mellevan.withsea.gallery.GalleryJobsTest;
import com.mellevan.withsea.gallery.GalleryViewActivity;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.more.billing.BillingActivity;
import com.mellevan.withsea.more.billing.BillingHistoryActivity;
import com.mellevan.withsea.more.billing.BillingManageActivity;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.more.billing.BillingUseActivity;
import com.mellevan.withsea.more.billing.PremiumGuideActivity;
import com.mellevan.withsea.more.setting.TransmissionQualitySettingActivity;
import com.mellevan.withsea.more.usage.UsageMonitorActivity;
import com.mellevan.withsea.sms.SMSListActivity;
import com.mellevan.withsea.sms.SMSWriteActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPImageDownloadManager;
import com.mellevan.withsea.withPOP.WithPOPMsgWriteActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomCreateActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomFriendActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomFriendAddActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts, SMS, billing and premium jobs through the app's screens against the stand-in server (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, friend;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        me = server.addAccount("poster1", "pass-1", "Kim");
        friend = server.addAccount("poster2", "pass-2", "Lee");
        server.addFriend(me, friend);
        server.addFriend(friend, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The phone's address book: one contact who is no member. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Map<String, String> row = Map.of("data1", "+82 10-5555-0101", "display_name", "Choi", "data2", "2", "data4", "+821055550101");
            MatrixCursor c = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            c.addRow(values);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity login() throws Exception {
        Activity main = host.login("poster1", "pass-1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    private static void clickRow(ListView list, int pos) {
        shadowOf(list).populateItems();
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
    }

    /** Runs the app until the server's state field holds the text, or 10 s pass; returns the field. */
    private String await(String field, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !server.state(field).contains(text)) host.run(100);
        return server.state(field);
    }

    /** Writes the post "Catch" to Lee from the posts tab and waits until the server has it and the tab lists it. */
    private ListView writeCatchToLee(Activity main) throws Exception {
        main.findViewById(R.id.write_pop_btn).performClick();
        Activity write = host.runUntil(WithPOPMsgWriteActivity.class, 5000);
        assertTrue(String.valueOf(write), write instanceof WithPOPMsgWriteActivity);
        write.findViewById(R.id.to_someone).performClick();
        clickRow((ListView) write.findViewById(R.id.group_friend_list), 0);
        write.findViewById(R.id.accept).performClick();
        assertEquals("Lee", ((TextView) write.findViewById(R.id.to_someone)).getText().toString());
        ((TextView) write.findViewById(R.id.pop_title)).setText("Catch");
        ((TextView) write.findViewById(R.id.pop_msg)).setText("Ten boxes today");
        shadowOf(write).clickMenuItem(R.id.confirm);
        String posts = await("messages", "\"title\":\"Catch\"");
        assertTrue(posts, posts.contains("\"msgType\":\"WithPop\"") && posts.contains("\"toAccountSeq\":\"" + friend + "\""));
        Activity back = host.run(1000);
        assertTrue(String.valueOf(back), back instanceof MainActivity);
        ListView list = back.findViewById(R.id.withpop_room_list);
        assertEquals(1, list.getAdapter().getCount());
        return list;
    }

    /** Lee tells the server that he has read the post. */
    private void leeReads(Peer lee, String msgSeq) throws Exception {
        lee.send("msgcb", "{\"roomSeq\":\"0\",\"fromAccountSeq\":\"" + me + "\",\"msgSeq\":\"" + msgSeq + "\",\"cbPlace\":\"SHORE\",\"msgType\":\"WithPop\"}");
    }

    /** Opens the first post of the list and waits until its read count reads as given. */
    private TextView openAndCount(ListView list, String expected) throws Exception {
        list.getAdapter().getView(0, null, list).performClick();
        TextView count = host.runUntil(WithPOPRoomActivity.class, 5000).findViewById(R.id.receiver_count);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !count.getText().toString().equals(expected)) host.run(100);
        assertEquals(expected, count.getText().toString());
        return count;
    }

    /** A post to a friend: sent, listed, and its read count and who has read it follow the friend's reading. */
    @Test
    public void writePostToFriend() throws Exception {
        Activity main = login();
        try (Peer lee = new Peer(server, host, friend)) {
            TextView count = openAndCount(writeCatchToLee(main), "0/1");
            leeReads(lee, lee.next("message").get("msgSeq").getAsString());
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !count.getText().toString().equals("1/1")) host.run(100);
            assertEquals("1/1", count.getText().toString());
            count.performClick();
            ListView read = host.current().findViewById(R.id.receive_friend_list);
            assertEquals("Lee", ((TextView) read.getAdapter().getView(0, null, read).findViewById(R.id.friend_name)).getText().toString());
        }
    }

    /** Picking one friend group, then another, sends the post to the second group's members only. */
    @Test
    public void writePostToSecondPickedGroupOnly() throws Exception {
        String park = server.addAccount("poster3", "pass-3", "Park");
        server.addFriend(me, park);
        Activity main = login();
        host.waitFor(() -> "Park".equals(FriendModel.getFriendDataBySeq(park).getNAME()), 5000);
        com.mellevan.withsea.model.withpop.WithPOPGroupModel.createFriendList(
                (int) com.mellevan.withsea.model.withpop.WithPOPGroupModel.createGroup("Crew"), java.util.List.of(friend));
        com.mellevan.withsea.model.withpop.WithPOPGroupModel.createFriendList(
                (int) com.mellevan.withsea.model.withpop.WithPOPGroupModel.createGroup("Office"), java.util.List.of(park));
        main.findViewById(R.id.write_pop_btn).performClick();
        Activity write = host.runUntil(WithPOPMsgWriteActivity.class, 5000);
        write.findViewById(R.id.to_someone).performClick();
        android.widget.Spinner groups = write.findViewById(R.id.friend_group);
        groups.setSelection(1);
        host.run(300);
        groups.setSelection(2);
        host.run(300);
        write.findViewById(R.id.accept).performClick();
        assertEquals("Park", ((TextView) write.findViewById(R.id.to_someone)).getText().toString());
        ((TextView) write.findViewById(R.id.pop_title)).setText("Catch");
        ((TextView) write.findViewById(R.id.pop_msg)).setText("Ten boxes today");
        shadowOf(write).clickMenuItem(R.id.confirm);
        String posts = await("messages", "\"title\":\"Catch\"");
        assertTrue(posts, posts.contains("\"toAccountSeq\":\"" + park + "\""));
    }

    /** The friend reads the post while the app is closed: opening the post asks the server who has read it. */
    @Test
    public void ownPostAsksWhoReadItWhileAway() throws Exception {
        Activity main = login();
        try (Peer lee = new Peer(server, host, friend)) {
            writeCatchToLee(main);
            String msgSeq = lee.next("message").get("msgSeq").getAsString();
            host = new AppHost();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && server.state("online").contains(me + "=")) host.run(100);
            leeReads(lee, msgSeq);
            host.launch();
            Activity back = host.untilMain(10000, false);
            openAndCount(back.findViewById(R.id.withpop_room_list), "1/1");
        }
    }

    @Test
    public void readReceivedPostAndReply() throws Exception {
        String park = server.addAccount("poster3", "pass-3", "Park"); // a reader of the post who is no friend
        Activity main = login();
        try (Peer lee = new Peer(server, host, friend)) {
            lee.send("message", "{\"msgSeq\":\"5001\",\"roomSeq\":\"" + friend + "-1\",\"message\":\"Storm at noon\",\"title\":\"Weather\","
                    + "\"webWrite\":\"N\",\"replyMonth\":\"\",\"isFile\":\"N\",\"fileCount\":\"0\",\"fileKey\":\"\",\"fromAccountName\":\"Lee\","
                    + "\"fromAccountId\":\"poster2\",\"fromAccountPlace\":\"SHORE\",\"fromAccountSeq\":\"" + friend + "\",\"toAccountSeq\":\"" + me + "," + park
                    + "\",\"fileName\":\"\",\"fileKind\":\"\",\"msgType\":\"WithPop\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
            ListView list = main.findViewById(R.id.withpop_room_list);
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && list.getAdapter().getCount() == 0) host.run(100);
            assertEquals(1, list.getAdapter().getCount());
            host.waitFor(() -> "Park".equals(FriendModel.getFriendDataBySeq(park).getNAME()), 5000);
            assertEquals("Park", FriendModel.getFriendDataBySeq(park).getNAME());
            assertEquals(FriendModel.BEFORE, FriendModel.getFriendDataBySeq(park).getSTATUS());
            list.getAdapter().getView(0, null, list).performClick();
            Activity room = host.runUntil(WithPOPRoomActivity.class, 5000);
            assertTrue(String.valueOf(room), room instanceof WithPOPRoomActivity);
            assertEquals("Weather", ((TextView) room.findViewById(R.id.pop_title)).getText().toString());
            assertEquals("Storm at noon", ((TextView) room.findViewById(R.id.pop_msg)).getText().toString());
            assertEquals("5001", lee.next("msgcbDelivery").get("msgSeq").getAsString());
            ((TextView) room.findViewById(R.id.msg_body)).setText("Coming back");
            room.findViewById(R.id.send_btn).performClick();
            assertTrue(await("replies", "Coming back").contains("5001|"));
            assertEquals("Coming back", lee.next("withPOPReply").get("replyBody").getAsString());
            assertEquals(1, ((ListView) room.findViewById(R.id.sb_reply_list)).getAdapter().getCount() - 1);
        }
    }

    /** A picture as the file service holds it after the sender's upload. */
    private void upload(String seq, String fileKey) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.app.getString(R.string.config_FILEWEBSERVICEPORT)
                + "/?workType=fileSend&fileKind=WFPG&accountSeq=" + seq + "&fileKey=" + fileKey).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(png.toByteArray());
        assertEquals(200, c.getResponseCode());
    }

    /** Lee's post with one uploaded picture, come into the post list on the main screen; that list. */
    private ListView postWithPicture(Activity main, Peer lee, String msgSeq, String fileKey) throws Exception {
        upload(friend, fileKey);
        lee.send("message", "{\"msgSeq\":\"" + msgSeq + "\",\"roomSeq\":\"0\",\"message\":\"Our nets\",\"title\":\"Nets\",\"webWrite\":\"N\",\"replyMonth\":\"\","
                + "\"isFile\":\"Y\",\"fileCount\":\"1\",\"fileKey\":\"" + fileKey + "\",\"fromAccountName\":\"Lee\",\"fromAccountId\":\"poster2\",\"fromAccountPlace\":\"SHORE\","
                + "\"fromAccountSeq\":\"" + friend + "\",\"toAccountSeq\":\"" + me + "\",\"fileName\":\"" + fileKey + "\",\"fileKind\":\"WFPG\",\"msgType\":\"WithPop\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
        ListView list = main.findViewById(R.id.withpop_room_list);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && list.getAdapter().getCount() == 0) host.run(100);
        host.run(2000);
        return list;
    }

    /** A friend's post with a picture: its thumbnail comes into the list once, and the post's pictures entry shows the picture. */
    @Test
    public void openFriendsPostPictures() throws Exception {
        Activity main = login();
        try (Peer lee = new Peer(server, host, friend)) {
            ListView list = postWithPicture(main, lee, "5002", "K77");
            // a thumbnail already fetched shows at once, cropped; one taken for missing is fetched again and again
            ViewGroup strip = list.getAdapter().getView(0, null, list).findViewById(R.id.image_list);
            ImageView thumb = (ImageView) ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(0);
            assertEquals(ImageView.ScaleType.CENTER_CROP, thumb.getScaleType());
            list.getAdapter().getView(0, null, list).performClick();
            Activity post = host.runUntil(WithPOPRoomActivity.class, 5000);
            post.findViewById(R.id.file_count).performClick();
            Activity image = host.runUntil(WithPOPRoomImageActivity.class, 5000);
            assertTrue(String.valueOf(image), image instanceof WithPOPRoomImageActivity);
            assertEquals("1/1", ((TextView) image.findViewById(R.id.paging)).getText().toString());
            View page = ((ViewGroup) image.findViewById(R.id.pager)).getChildAt(0);
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && page.findViewById(R.id.image).getVisibility() != View.VISIBLE) host.run(100);
            assertEquals(View.VISIBLE, page.findViewById(R.id.image).getVisibility());
        }
    }

    /** A post's thumbnail queued again while its finished download's notice waits is not fetched twice, and the files queued after it still come. */
    @Test
    public void thumbnailQueuedAgainLetsLaterFilesCome() throws Exception {
        Activity main = login();
        try (Peer lee = new Peer(server, host, friend)) {
            ListView list = postWithPicture(main, lee, "5003", "K78");
            WithPOPImageDownloadManager manager = WithPOPImageDownloadManager.getInstance();
            WithPOPFileModel file = WithPOPFileModel.getModelsByKey(WithPOPModel.getModelByMsgSeq("5003").getROOMSEQ(), "5003").get(0);
            String small = WSUtil.getThumbPathFromPath(file.getFILEPATH(), WithSeaFileType.TSMALL);
            String large = WSUtil.getThumbPathFromPath(file.getFILEPATH(), WithSeaFileType.TLARGE);
            new File(large).delete();
            manager.inputWork("5003", file.getFILENUM(), small, path -> { }, WithSeaFileType.TSMALL);
            manager.startWork();
            long end = System.currentTimeMillis() + 5000; // fetched, its notice waiting on the main thread
            while (System.currentTimeMillis() < end && (boolean) ReflectionHelpers.getField(manager, "workFlag")) Thread.sleep(50);
            manager.inputWork("5003", file.getFILENUM(), small, path -> { }, WithSeaFileType.TSMALL);
            manager.inputWork("5003", file.getFILENUM(), large, path -> { }, WithSeaFileType.TLARGE);
            host.run(100);
            manager.startWork();
            end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !new File(large).exists()) host.run(100);
            assertTrue("the large thumbnail came", new File(large).exists());
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, byte[]> files() throws Exception {
        Field st = StandInServer.class.getDeclaredField("st");
        st.setAccessible(true);
        Field files = st.getType().getDeclaredField("files");
        files.setAccessible(true);
        return (Map<String, byte[]>) files.get(st.get(server));
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /**
     * One's own post with two pictures picked in the gallery: the server holds their bytes, the post's pictures
     * open, and when the server later asks for a file of the post, the app sends it.
     */
    @Test
    public void writePostWithPicturesAndSyncThem() throws Exception {
        GalleryJobsTest.Media media = Robolectric.setupContentProvider(GalleryJobsTest.Media.class, "media");
        for (String name : new String[] {"a.png", "b.png"}) {
            File png = new File(host.app.getFilesDir(), "Deck/" + name);
            png.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(png)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            media.images.add(new String[] {"Deck", png.getPath()});
        }
        login().findViewById(R.id.write_pop_btn).performClick();
        Activity write = host.runUntil(WithPOPMsgWriteActivity.class, 5000);
        write.findViewById(R.id.to_someone).performClick();
        clickRow((ListView) write.findViewById(R.id.group_friend_list), 0);
        write.findViewById(R.id.accept).performClick();
        write.findViewById(R.id.sb_add_picture).performClick();
        Activity gallery = host.runUntil(GalleryFolderActivity.class, 3000);
        host.run(300);
        ListView folders = gallery.findViewById(R.id.list);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        GridView grid = host.runUntil(GalleryGridActivity.class, 3000).findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        shadowOf(host.current()).clickMenuItem(R.id.confirm);
        host.runUntil(GalleryViewActivity.class, 3000).findViewById(R.id.accept_btn).performClick();
        assertTrue(host.run(300) == write);
        ((TextView) write.findViewById(R.id.pop_msg)).setText("Deck photos");
        shadowOf(write).clickMenuItem(R.id.confirm);
        String posts = await("messages", "Deck photos");
        String key = find(posts, "\"fileKey\":\"(\\w+)\"");
        String msgSeq = find(posts, "\"msgSeq\":\"(\\w+)\"");
        for (String n : new String[] {"|1", "|2"}) {
            byte[] sent = files().get(key + n);
            assertTrue(key + n, sent != null && BitmapFactory.decodeByteArray(sent, 0, sent.length) != null);
        }

        ListView list = host.run(500).findViewById(R.id.withpop_room_list);
        list.getAdapter().getView(0, null, list).performClick();
        Activity post = host.runUntil(WithPOPRoomActivity.class, 5000);
        TextView pictures = post.findViewById(R.id.file_count);
        assertEquals(post.getString(R.string.label_picture) + " 2", pictures.getText().toString());
        pictures.performClick();
        Activity image = host.runUntil(WithPOPRoomImageActivity.class, 5000);
        assertEquals("1/2", ((TextView) image.findViewById(R.id.paging)).getText().toString());
        View page = ((ViewGroup) image.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.image).getVisibility());

        // the next start of the app: the server asks for the post's second file
        server.askFileSync(me, "WithPop", msgSeq + "|2");
        host = new AppHost();
        host.launch();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !server.account(me, "fileSyncLog").contains("fileSyncComplete")) host.run(100);
        String log = server.account(me, "fileSyncLog");
        byte[] synced = files().get(find(log, "fileSyncComplete WithPop " + msgSeq + "\\|2 (\\w+)"));
        assertTrue(log, synced != null && BitmapFactory.decodeByteArray(synced, 0, synced.length) != null);
    }

    /** Ticks the row of that friend in a friends list of the room screens. */
    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.friend_name)).getText().toString())) row.findViewById(R.id.check_layout).performClick();
        }
    }

    /** From the write screen: a post room with two friends, a third added, one taken out; the room's members receive the post. */
    @Test
    public void createRoomAndManageMembers() throws Exception {
        String park = server.addAccount("poster3", "pass-3", "Park");
        String choi = server.addAccount("poster4", "pass-4", "Choi");
        server.addFriend(me, park);
        server.addFriend(me, choi);
        login().findViewById(R.id.write_pop_btn).performClick();
        Activity write = host.runUntil(WithPOPMsgWriteActivity.class, 5000);
        shadowOf(write).clickMenuItem(R.id.sb_menu_room);
        Activity create = host.runUntil(WithPOPRoomCreateActivity.class, 3000);
        ((TextView) create.findViewById(R.id.room_title)).setText("Crew");
        tick(create.findViewById(R.id.add_friend_list), "Lee");
        tick(create.findViewById(R.id.add_friend_list), "Park");
        shadowOf(create).clickMenuItem(R.id.confirm);
        assertEquals(create.getString(R.string.msg_room_created), ShadowToast.getTextOfLatestToast());
        assertTrue(host.run(300) == write);
        shadowOf(write).clickMenuItem(R.id.sb_menu_room);
        Activity members = host.runUntil(WithPOPRoomFriendActivity.class, 3000);
        assertEquals("Crew(2)", members.getTitle().toString());
        members.findViewById(R.id.add_friend_btn).performClick();
        Activity add = host.runUntil(WithPOPRoomFriendAddActivity.class, 3000);
        tick(add.findViewById(R.id.add_friend_list), "Choi");
        shadowOf(add).clickMenuItem(R.id.confirm);
        assertTrue(host.run(300) == members);
        assertEquals("Crew(3)", members.getTitle().toString());
        ListView joined = members.findViewById(R.id.friend_list);
        joined.getAdapter().getView(0, null, joined).findViewById(R.id.check).performClick();
        assertEquals("Crew(2)", members.getTitle().toString());
        members.finish();
        assertTrue(host.run(300) == write);
        ((TextView) write.findViewById(R.id.pop_msg)).setText("Crew meeting at six");
        shadowOf(write).clickMenuItem(R.id.confirm);
        String posts = await("messages", "Crew meeting");
        String to = posts.replaceAll("(?s).*\"toAccountSeq\":\"([0-9,]+)\".*", "$1");
        assertEquals(Set.of(park, choi), Set.of(to.split(",")));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens one entry of the premium mode screen and waits until the view shows something other than its first text. */
    private Activity open(Activity manage, int entry, Class<? extends Activity> cls, int id, String first) throws Exception {
        manage.findViewById(entry).performClick();
        Activity a = host.runUntil(cls, 3000);
        assertTrue(String.valueOf(a), cls.isInstance(a));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && id != 0 && text(a, id).equals(first)) host.run(100);
        a.finish();
        return a;
    }

    @Test
    public void premiumModeScreensAnswerUnpaid() throws Exception {
        Activity main = login();
        main.findViewById(R.id.go_PremiumModeDetailPage).performClick();
        Activity manage = host.runUntil(BillingManageActivity.class, 3000);
        Activity buy = open(manage, R.id.go_Billing, BillingActivity.class, R.id.connection_message_txt, "");
        assertEquals(buy.getString(R.string.msg_err_billing_billing_unavailable), text(buy, R.id.connection_message_txt));
        Activity history = open(manage, R.id.go_BillingHistory, BillingHistoryActivity.class, R.id.service_msg, buy.getString(R.string.msg_purchase_history_down));
        assertEquals(buy.getString(R.string.msg_purchase_history_no), text(history, R.id.service_msg));
        Activity use = open(manage, R.id.go_BillingUse, BillingUseActivity.class, 0, null);
        assertEquals(buy.getString(R.string.msg_billing_not_use_p_service), text(use, R.id.service_msg));
        String noDate = buy.getString(R.string.label_mps_usage_date).replace("{#date}", "");
        Activity usage = open(manage, R.id.go_usageMonitor, UsageMonitorActivity.class, R.id.date_txt, noDate);
        assertTrue(text(usage, R.id.date_txt).length() > noDate.length());
        open(manage, R.id.go_PremiumGuide, PremiumGuideActivity.class, 0, null);
        assertFalse(BillingManager.checkPremiumServiceAnyWhere());
    }

    @Test
    public void premiumCheckRefusesPostsWhileUnpaid() throws Exception {
        Activity main = login();
        WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "M");
        main.findViewById(R.id.write_pop_btn).performClick();
        assertEquals(main.getString(R.string.msg_need_to_use_premium_service), alertText());
        assertFalse(host.run(300) instanceof WithPOPMsgWriteActivity);
        WSUtil.setStatus(WSStatusTypeEnum.mpsUsageOverYN, "Y");
        main.findViewById(R.id.write_pop_btn).performClick();
        assertEquals(main.getString(R.string.msg_premium_capa_excess), alertText());
    }

    @Test
    public void freeServiceNoticeOpensGuideAndLiftsPremiumCheck() throws Exception {
        server.grantFreeService(me, "7", "Free month", String.valueOf(System.currentTimeMillis() + 86400000L));
        Activity notice = host.login("poster1", "pass-1");
        assertTrue(String.valueOf(notice), notice instanceof FreeServiceMainNoticeActivity);
        notice.findViewById(R.id.detail_btn).performClick();
        assertTrue(host.runUntil(PremiumGuideActivity.class, 3000) instanceof PremiumGuideActivity);
        assertEquals("N", WSUtil.getStatus(WSStatusTypeEnum.freeServiceShowYN));
        WSUtil.setStatus(WSStatusTypeEnum.transmissionQuality, "M");
        assertEquals(0, BillingManager.checkPremiumService());
    }

    @Test
    public void chooseTransmissionModeReconnects() throws Exception {
        Activity main = login();
        main.findViewById(R.id.go_transmissionQuality).performClick();
        Activity mode = host.runUntil(TransmissionQualitySettingActivity.class, 3000);
        mode.findViewById(R.id.set_internet_layout).performClick();
        mode.findViewById(R.id.confirm_btn).performClick();
        assertEquals("N", WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality));
        String done = mode.getString(R.string.msg_transmission_connect_success_msg).replace("#quality", mode.getString(R.string.label_transmission_quality_internet));
        // the app's certification reminder may come up over it after the reconnect: any dialog shown counts
        long end = System.currentTimeMillis() + 10000;
        String content = null;
        while (System.currentTimeMillis() < end && !done.equals(content)) {
            host.run(100);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView t = shown.findViewById(R.id.alertContent);
                if (t != null && done.equals(t.getText().toString())) content = done;
            }
        }
        assertEquals(done, content);
        assertEquals("Y", WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed));
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        login();
        Activity write = host.start(new Intent(host.app, WithPOPMsgWriteActivity.class).putExtra("roomseq", "0"));
        ((TextView) write.findViewById(R.id.pop_msg)).setText("No one to read");
        shadowOf(write).clickMenuItem(R.id.confirm);
        assertEquals(write.getString(R.string.msg_select_friend_for_pop), alertText());
        Activity create = host.start(new Intent(host.app, WithPOPRoomCreateActivity.class));
        shadowOf(create).clickMenuItem(R.id.confirm);
        assertEquals(create.getString(R.string.msg_input_room_title), ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.room_title)).setText("Empty");
        shadowOf(create).clickMenuItem(R.id.confirm);
        assertEquals(create.getString(R.string.msg_select_friend_for_pop), ShadowToast.getTextOfLatestToast());
        Activity sms = host.start(new Intent(host.app, SMSWriteActivity.class).putExtra(SMSListActivity.FROMLIST, true));
        sms.findViewById(R.id.send_btn).performClick();
        assertEquals(sms.getString(R.string.msg_empty_contract), alertText());
        ((TextView) sms.findViewById(R.id.phone_edit_text)).setText("+821055550102");
        host.run(300);
        sms.findViewById(R.id.select_sms_receive_user).performClick();
        ((TextView) sms.findViewById(R.id.msgsendbox)).setText("x".repeat(141));
        sms.findViewById(R.id.send_btn).performClick();
        assertEquals(sms.getString(R.string.msg_sms_over_limit_msg), alertText());
        host.run(500);
        assertEquals("{}", server.state("messages"));
        assertEquals("{}", server.account(me, "sms"));
    }

    private String alertText() throws Exception {
        host.run(200);
        return WSAlert.alertDialog == null || !WSAlert.alertDialog.isShowing() ? null
                : ((TextView) WSAlert.alertDialog.findViewById(R.id.alertContent)).getText().toString();
    }
}
