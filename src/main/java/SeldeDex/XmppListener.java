/*
 * Callbacks an XMPP client raises for connection changes, incoming messages, presence, buddy
 * updates, IQ stanzas, subscription requests, file transfers, protocol trail lines and errors.
 */
package SeldeDex;

public interface XmppListener extends ListenerBase {
public void fireBuddyUpdate(int buddyIndex);
public void fireConnected(int errorCode, String errorMessage);
public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
public void fireDisconnected(int statusCode, String description);
public void fireEndTransfer(int direction, String resource, String fileName, boolean success);
public void fireError(int errorCode, String description);
/**
 * Array parameters such as processed, accept and abort let a handler write a reply back to the
 * caller.
 */
public void fireIQ(String type, String id, String from, String to, boolean[] processed);
public void fireMessageIn(String to, String from, String id, String type, int chatState, String subject, String body, String htmlBody, String thread, String subordinates);
public void firePITrail(int direction, String trail);
public void firePresence(String to, String from, String resource, int availability, String status);
public void fireReadyToSend();
public void fireStartTransfer(int direction, String resource, String fileName, String requestId, String from, String[] streamTypes, String streamId, long size, boolean[] accept);
public void fireSubscriptionRequest(String to, String from, boolean[] accept);
public void fireSync();
public void fireTransfer(int direction, String resource, String fileName, long byteCount, int percentDone, byte[] text, boolean[] abort);
}
