package com.mellevan.withsea.posts;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.withPOP.WithPOPMsgWriteActivity;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts (withPOP): write, list, read and reply, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest {

    private StandInServer server;
    private AppHost host;
    private String me, friend;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = AppHost.startServer();
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        host = new AppHost();
        me = server.addAccount("poster1", "pass-1", "Kim");
        friend = server.addAccount("poster2", "pass-2", "Lee");
        synchronized (state()) {
            friends(me).add(friend);
            friends(friend).add(me);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The phone's address book: one contact who is no member. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Map<String, String> row = Map.of("data1", "010-5555-0101", "display_name", "Choi", "data2", "2", "data4", "+821055550101");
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

    // the stand-in server's state, read as the server holds it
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

    private Set<String> friends(String seq) throws Exception {
        return get(account(seq), "friends");
    }

    /** The other member on a raw socket: authenticated with a token set in the state. */
    private static class Peer implements AutoCloseable {
        final Socket s;
        final BufferedReader in;
        final OutputStream out;
        final String seq;

        Peer(PostsJobsTest t, String seq) throws Exception {
            this.seq = seq;
            Field tok = t.account(seq).getClass().getDeclaredField("token");
            tok.setAccessible(true);
            tok.set(t.account(seq), "peer-token");
            s = new Socket("127.0.0.1", Integer.parseInt(t.host.app.getString(R.string.config_serverPort)));
            s.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = s.getOutputStream();
            send("auth", "{\"userToken\":\"peer-token\"}");
            assertEquals("PIKInfo", next(null).getAsJsonObject("header").get("work").getAsString());
        }

        void send(String work, String body) throws Exception {
            out.write(("{\"header\":{\"work\":\"" + work + "\",\"accountSeq\":\"" + seq + "\"},\"body\":" + body + "}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The next line of the given work (any work when null). */
        JsonObject next(String work) throws Exception {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("p")) continue;
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                if (work == null || work.equals(m.getAsJsonObject("header").get("work").getAsString())) return m;
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            s.close();
        }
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

    private JsonObject taken(String sender, String work) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            host.run(100);
            synchronized (state()) {
                Map<String, JsonObject> m = get(state(), work);
                for (JsonObject o : m.values()) {
                    if (o.toString().contains("\"" + sender + "\"")) return o;
                }
            }
        }
        return null;
    }

    @Test
    public void writePostToFriend() throws Exception {
        Activity main = login();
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
        JsonObject post = taken(me, "messages");
        assertNotNull(post);
        assertEquals("WithPop", post.get("msgType").getAsString());
        assertEquals(friend, post.get("toAccountSeq").getAsString());
        assertEquals("Catch", post.get("title").getAsString());
        Activity back = host.run(1000);
        assertTrue(String.valueOf(back), back instanceof MainActivity);
        ListView list = back.findViewById(R.id.withpop_room_list);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void readReceivedPostAndReply() throws Exception {
        Activity main = login();
        try (Peer lee = new Peer(this, friend)) {
            lee.send("message", "{\"msgSeq\":\"5001\",\"roomSeq\":\"" + friend + "-1\",\"message\":\"Storm at noon\",\"title\":\"Weather\","
                    + "\"webWrite\":\"N\",\"replyMonth\":\"\",\"isFile\":\"N\",\"fileCount\":\"0\",\"fileKey\":\"\",\"fromAccountName\":\"Lee\","
                    + "\"fromAccountId\":\"poster2\",\"fromAccountPlace\":\"SHORE\",\"fromAccountSeq\":\"" + friend + "\",\"toAccountSeq\":\"" + me
                    + "\",\"fileName\":\"\",\"fileKind\":\"\",\"msgType\":\"WithPop\",\"forRelay\":\"N\",\"toPartner\":\"N\"}");
            ListView list = main.findViewById(R.id.withpop_room_list);
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && list.getAdapter().getCount() == 0) host.run(100);
            assertEquals(1, list.getAdapter().getCount());
            list.getAdapter().getView(0, null, list).performClick();
            Activity room = host.runUntil(WithPOPRoomActivity.class, 5000);
            assertTrue(String.valueOf(room), room instanceof WithPOPRoomActivity);
            assertEquals("Weather", ((TextView) room.findViewById(R.id.pop_title)).getText().toString());
            assertEquals("Storm at noon", ((TextView) room.findViewById(R.id.pop_msg)).getText().toString());
            ((TextView) room.findViewById(R.id.msg_body)).setText("Coming back");
            room.findViewById(R.id.send_btn).performClick();
            JsonObject reply = taken(me, "replies");
            assertNotNull(reply);
            assertEquals("5001", reply.get("msgSeq").getAsString());
            assertEquals("Coming back", lee.next("withPOPReply").getAsJsonObject("body").get("replyBody").getAsString());
            assertEquals(1, ((ListView) room.findViewById(R.id.sb_reply_list)).getAdapter().getCount() - 1);
        }
    }
}
