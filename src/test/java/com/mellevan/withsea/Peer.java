/*
 * Acts as a second account on the app's main socket: it sets that account's token in the
 * StandInServer, connects to config_serverPort, authenticates, and reads newline-delimited JSON
 * messages. A background thread queues every line; the reading methods take from that queue and,
 * while it is empty, run the AppHost so the app under test can go on sending. Messages whose work
 * does not match what is awaited are dropped for good.
 */
package com.mellevan.withsea;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** Another account's app on a raw main socket, authenticated with a token put into the server's state. */
public class Peer implements AutoCloseable {
    private final AppHost host;
    private final String seq;
    private final Socket socket;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public Peer(StandInServer server, AppHost host, String seq) throws Exception {
        this.host = host;
        this.seq = seq;
        // Gives the account the token that the auth message below presents.
        server.setAccount(seq, "token", "peer-token");
        socket = new Socket("127.0.0.1", Integer.parseInt(host.app.getString(R.string.config_serverPort)));
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Drains lines until the socket closes; close() ends it through a null line or an
        // exception.
        new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception e) {
                // closed
            }
        }).start();
        send("auth", "{\"userToken\":\"peer-token\"}");
        // The first message after auth, of any work, must be PIKInfo, or construction fails.
        assertEquals("PIKInfo", message(null).getAsJsonObject("header").get("work").getAsString());
    }

    public void send(String work, String body) throws Exception {
        // One JSON object per line: the header holds work and accountSeq, and body is pasted in as
        // raw JSON text, so it must already be valid JSON.
        socket.getOutputStream().write(("{\"header\":{\"work\":\"" + work + "\",\"accountSeq\":\"" + seq + "\"},\"body\":" + body + "}\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The body of the next message of that work, while the app runs. */
    public JsonObject next(String work) throws Exception {
        return message(work).getAsJsonObject("body");
    }

    /** The next message of that work (of any when null), keep-alives skipped. */
    private JsonObject message(String work) throws Exception {
        // Waits up to 10 seconds in all, not per message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String line = lines.poll();
            // With nothing queued, runs the app's main looper for about 50 ms so it can produce
            // more.
            if (line == null) host.run(50);
            else if (line.startsWith("{")) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                if (work == null || work.equals(m.getAsJsonObject("header").get("work").getAsString())) return m;
            }
        }
        // Reached only when the deadline passes with no matching message.
        throw new AssertionError("no " + work);
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
