/*
 * Callbacks through which a component reports connection status, transfer start, progress and end,
 * errors, headers, message listings and trail lines in each direction.
 */
package SeldeDex;

public interface FtpEventListener extends ComponentEventListener {
	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireMessageList(int number, String id, int size);

	void firePITrail(int direction, String message);

	void fireStartTransfer(int direction);

	void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data, boolean endOfLine);
}
