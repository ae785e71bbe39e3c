/*
 * Callbacks an HTTP component raises for connection, status, header, cookie, redirect, transfer
 * progress, log and error events; FormPoster forwards its events to these methods.
 */
package SeldeDex;

public interface HttpListener extends ListenerBase {
public void fireConnected(int statusCode, String description);
public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
public void fireDisconnected(int statusCode, String description);
public void fireEndTransfer(int direction);
public void fireError(int errorCode, String description);
public void fireHeader(String field, String value);
public void fireLog(int logLevel, String message, String logType);
/**
 * cancel is the array handed to onRedirect, so a handler can write into it to pass a decision
 * back.
 */
public void fireRedirect(String location, boolean[] cancel);
public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
public void fireStartTransfer(int direction);
public void fireStatus(String httpVersion, int statusCode, String description);
public void fireTransfer(int direction, long byteCount, int percentDone, byte[] text);
}
