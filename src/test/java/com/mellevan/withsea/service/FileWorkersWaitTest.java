package com.mellevan.withsea.service;

import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileSendWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileReceiveWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileSendWorker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file workers' isIng waits, against the messenger's setIng calls. */
public class FileWorkersWaitTest {

    /** The messenger's last setIng(false) lands after isIng saw the flag set but before it took the lock: isIng still returns. */
    @Test(timeout = 20000)
    public void lastSetIngBeforeTheWaitIsNotMissed() throws Exception {
        WithPOPFileSendWorker popSend = new WithPOPFileSendWorker(null);
        popSend.init(null, "a.jpg", 1, "WFPC", "k1");
        assertFalse(finishedRace(popSend, popSend::isIng, () -> { popSend.setIng(false); return null; }));
        WithTalkFileReceiveWorker talkReceive = new WithTalkFileReceiveWorker(null);
        talkReceive.init("r", "m", "s", "f", "/tmp/none", "WFPC", null);
        assertFalse(finishedRace(talkReceive, talkReceive::isIng, () -> { talkReceive.setIng(false); return null; }));
    }

    /** Runs isIng on its own thread, lets it stop at the worker's lock, reports the end meanwhile and returns what isIng said. */
    private static boolean finishedRace(Object worker, Callable<Boolean> isIng, Callable<Void> end) throws Exception {
        Object lock = ReflectionHelpers.getField(worker, "ingKey");
        boolean[] said = new boolean[1];
        Thread waiter = new Thread(() -> {
            try { said[0] = isIng.call(); } catch (Exception e) { throw new RuntimeException(e); }
        });
        synchronized (lock) {
            waiter.start();
            while (waiter.getState() != Thread.State.BLOCKED) Thread.sleep(10);
            end.call();
        }
        waiter.join(3000);
        assertFalse("isIng still waiting", waiter.isAlive());
        return said[0];
    }

    /** A send still going after the five-second wait is still going. */
    @Test(timeout = 20000)
    public void sendWithNoEndReportedIsStillGoing() throws Exception {
        WithTalkFileSendWorker talkSend = new WithTalkFileSendWorker(null);
        talkSend.init(null, "a.jpg", 1, "WFPC", "k1");
        assertTrue(talkSend.isIng());
    }
}
