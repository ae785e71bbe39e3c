/*
 * Passes ShellClient callbacks for connection, connection status, disconnection, stdout, stderr
 * and errors on to a ShellEventListener when one was supplied. A listener object of any other type
 * is ignored, so those events are dropped. Construction and reset both reapply settings code 514
 * through initSession.
 */
package SeldeDex;

public class EventForwarder extends ShellClient
{
	private ShellEventListener listener = null;

	public EventForwarder(Object listener, Object targetObject)
	{
		super(targetObject);
		// listener stays null when the argument is not a ShellEventListener, and each handler
		// checks for null before forwarding.
		if (listener instanceof ShellEventListener)
			this.listener = ((ShellEventListener)listener);
		initSession();
	}




	@Override
	public void reset() 
	{
		initSession();
	}

	private void initSession()
	{

		try
		{
			// A CertificateException here is swallowed, so construction and reset never fail
			// because of it.
			applySettings(514);
		}
		catch (CertificateException localCertificateException) {}
	}

	public String openServerSocket()
	{
		return getServerInfo();
	}

	public void setDirectoryIfEmpty(String fullPath)
	{
		// The working directory is set only while none is set yet, but changeDirectory runs with
		// fullPath in both cases.
		if (getDirectory().length() == 0)
			setDirectory(fullPath);
		changeDirectory(fullPath);
	}

	public String getDirectory()
	{

		return getWorkingDirectory();
	}

	public void setDirectory(String dir)
	{

		setWorkingDirectory(dir);
	}

	@Override
	public void onConnected(int port, String address)
	{
		if (listener != null) {
			listener.fireConnected(port, address);
		}
	}

	@Override
	public void onConnectionStatus(String url, int port, String reply, String secret)
	{
		if (listener != null) {
			// The fourth argument is not passed on; the listener gets only url, port and reply.
			listener.fireConnectionStatus(url, port, reply);
		}
	}

	@Override
	public void onDisconnected(int source, String description)
	{
		if (listener != null) {
			listener.fireDisconnected(source, description);
		}
	}

	@Override
	public void onStdoutData(byte[] value, boolean isDone)
	{
		if (listener != null) {
			listener.fireStdout(value, isDone);
		}
	}

	@Override
	public void appendStderr(byte[] value, boolean isDone)
	{
		if (listener != null) {
			listener.fireStderr(value, isDone);
		}
		// Unlike the other handlers, this one also runs the ShellClient implementation after
		// notifying the listener.
		super.appendStderr(value, isDone);
	}

	@Override
	public void onErrorStatus(int errorcode, String description)
	{
		if (listener != null) {
			listener.fireError(errorcode, description);
		}
	}
}
