/*
 * Checks the blacklist UDP query against a local responder that answers every datagram with the
 * text currently held in answer. The test checks that a reply carrying a key is stored as both
 * blackListKey and blackListMessage, and that a reply with an empty key clears blackListKey.
 */
package com.mellevan.withsea.blacklist;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The blacklist gate's UDP query: "acct|blc|key|ver" out, "blc|<key>" back into blackListKey. */
@RunWith(RobolectricTestRunner.class)
public class BlackListUDPCheckerTest {

    /**
     * Written by the test thread and read by each responder thread for every reply, so volatile
     * makes a changed reply visible to the next query without locking.
     */
    private volatile String answer;
    private final List<DatagramSocket> sockets = new ArrayList<>();

    /** Answers on the endpoint's port, if it is free (another run may hold the shore port). */
    private void answerOn(int port) throws Exception {
        final DatagramSocket s;
        try {
            // A busy port is skipped silently, so the test then relies on whatever already listens
            // there.
            s = new DatagramSocket(port, InetAddress.getByName(WSConfig.MPSUDPIp));
        } catch (java.net.BindException busy) {
            return;
        }
        sockets.add(s);
        // Each received datagram is answered to its sender with the current answer; the loop ends
        // only when close() makes receive throw.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    s.receive(p);
                    byte[] out = answer.getBytes("UTF-8");
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception closed) {
            }
        });
        // Daemon, so a responder that is still blocked in receive cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private static String keyAfterQuery() throws Exception {
        String before = WSUtil.getStatus(WSStatusTypeEnum.blackListKey);
        new BlackListUDPChecker().SendBlackListUDP();
        // Polls every 50 ms, up to 400 times (about 20 s), until the key differs from its value
        // before the query; if it never changes, the unchanged key is returned.
        for (int i = 0; i < 400 && before.equals(WSUtil.getStatus(WSStatusTypeEnum.blackListKey)); i++) Thread.sleep(50);
        return WSUtil.getStatus(WSStatusTypeEnum.blackListKey);
    }

    @Test
    public void replySetsThenClearsTheKey() throws Exception {
        try {
            answerOn(WSConfig.MPSport);
            // Both ports get a responder, so the reply comes back whichever of them the checker
            // sends to.
            answerOn(WSConfig.serverPort);
            WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "100");
            answer = "blc|STOP-1";
            assertEquals("STOP-1", keyAfterQuery());
            assertEquals("STOP-1", WSUtil.getStatus(WSStatusTypeEnum.blackListMessage));
            answer = "blc|";
            assertEquals("", keyAfterQuery());
        } finally {
            // Closing each socket makes its responder thread's receive throw, which ends that
            // thread.
            for (DatagramSocket s : sockets) s.close();
        }
    }
}
