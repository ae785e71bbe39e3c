/*
 * Declares the callbacks a client component raises for connects, status changes, disconnects and
 * errors, for each incoming message with its mailbox tag, headers and part numbers, for per-item
 * message status, for raw protocol trace bytes, and when it is ready to send.
 */
package SeldeDex;

public interface ClientEventListener extends ComponentEventListener {
  
  public void fireConnected(int connectionEvent, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int disconnectionEvent, String description);
  public void fireError(int errorCode, String description);
  public void fireMessageIn(String mailboxTag, String messageId, String fromHeader, String subject, int messageSize, int messageParts, int messageFlags, String headers, int[] partNums);
  public void fireMessageStatus(String mailboxTag, int itemId, int statusCode, String description);
  public void firePITrail(int direction, byte[] message, int commType, int messageLen, String tag, String connectionId, int connId);
  public void fireReadyToSend();
}
