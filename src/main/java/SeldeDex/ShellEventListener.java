/*
 * Callbacks for a remote shell command: connection progress, errors and disconnection, plus each
 * piece of the command's standard output and standard error as bytes.
 */
package SeldeDex;

/** Events of a remote shell command. */
public interface ShellEventListener extends ListenerBase {
	public void fireConnected(int statusCode, String description);
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireDisconnected(int statusCode, String description);
	public void fireError(int errorCode, String description);
	public void fireStderr(byte[] data, boolean endOfLine);
	public void fireStdout(byte[] data, boolean endOfLine);
}
