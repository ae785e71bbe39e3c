/*
 * Declares callbacks for connection status, directory listing entries, the start, progress and end
 * of transfers, protocol trace text and errors.
 */
package SeldeDex;

public interface FtpEventListener2 extends ComponentEventListener {
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  void fireDirList(String direction, String item, boolean isDir, long fileSize, String fileInfo);
  void fireEndTransfer(int direction);
  void fireError(int errorCode, String description);
  void firePITrail(int direction, String message);
  void fireStartTransfer(int direction);
  void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
