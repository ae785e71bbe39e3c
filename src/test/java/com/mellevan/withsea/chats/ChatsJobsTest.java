package com.mellevan.withsea.chats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        befriend(me, friend);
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

    private void befriend(String a, String b) throws Exception {
        synchronized (state()) {
            this.<Set<String>>get(account(a), "friends").add(b);
            this.<Set<String>>get(account(b), "friends").add(a);
        }
    }

    /** The friend's app, played on a raw main socket with a token put into the state. */
    private class Peer implements AutoCloseable {
        final Socket s;
        final BufferedReader in;
        final OutputStream out;
        final String seq;

        Peer(String seq) throws Exception {
            this.seq = seq;
            Field tok = account(seq).getClass().getDeclaredField("token");
            tok.setAccessible(true);
            tok.set(account(seq), "peer-token");
            s = new Socket("127.0.0.1", Integer.parseInt(host.app.getString(R.string.config_serverPort)));
            s.setSoTimeout(15000);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = s.getOutputStream();
            send("auth", "{\"userToken\":\"peer-token\"}");
            next("PIKInfo");
        }

        void send(String work, String body) throws Exception {
            out.write(("{\"header\":{\"work\":\"" + work + "\",\"accountSeq\":\"" + seq + "\"},\"body\":" + body + "}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The body of the next line of that work. */
        JsonObject next(String work) throws Exception {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("p")) continue;
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                if (work.equals(m.getAsJsonObject("header").get("work").getAsString())) return m.getAsJsonObject("body");
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            s.close();
        }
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
        try (Peer peer = new Peer(friend)) {
            login();
            WithTalkRoomActivity room = openRoomWithFriend();
            ((TextView) room.findViewById(R.id.talkmsg)).setText("Ahoy Lee");
            room.findViewById(R.id.send_btn).performClick();
            JsonObject got = peer.next("message");
            assertEquals("Ahoy Lee", got.get("message").getAsString());
            assertEquals(me, got.get("fromAccountSeq").getAsString());
            ListView list = (ListView) room.findViewById(R.id.sb_talk_list);
            until("sent, unread by one", () -> {
                View r = row(list, list.getCount() - 1);
                return text(r, R.id.rowMsg).equals("Ahoy Lee") && text(r, R.id.msgStatus).equals("1");
            });
            // the friend reads it: the count goes away
            peer.send("msgcb", "{\"roomSeq\":\"" + got.get("roomSeq").getAsString() + "\",\"fromAccountSeq\":\"" + me
                    + "\",\"msgSeq\":\"" + got.get("msgSeq").getAsString() + "\",\"cbPlace\":\"SHORE\",\"msgType\":\"WithTalk\",\"status\":\"03\"}");
            until("read", () -> text(row(list, list.getCount() - 1), R.id.msgStatus).isEmpty());
        }
    }
}
