package SeldeDex;

/**
 * Callbacks for connect and disconnect, status lines, headers, cookies, redirects, logging,
 * errors, and transfer progress with the data chunk.
 */
public interface HttpEventListener extends ComponentEventListener {
	void fireConnected(int statusCode, String description);

	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireLog(int level, String message, String type);

	/**
	 * accept is an array, so a listener can set its elements and the caller can read the decision
	 * back after the call.
	 */
	void fireRedirect(String location, boolean[] accept);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireStartTransfer(int direction);

	void fireStatus(String version, int statusCode, String description);

	void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
