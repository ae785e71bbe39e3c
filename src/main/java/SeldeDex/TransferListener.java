/*
 * Callbacks a transfer component raises for connection status, transfer start, progress and end,
 * expanded names, protocol trail lines and errors.
 */
package SeldeDex;

public interface TransferListener extends ListenerBase {
public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
public void fireEndTransfer(int direction);
public void fireError(int errorCode, String description);
public void fireExpand(String name);
public void firePITrail(int direction, String trail);
public void fireStartTransfer(int direction);
public void fireTransfer(int direction, long byteCount, int percentDone);
}
