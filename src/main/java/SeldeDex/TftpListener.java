package SeldeDex;

/** Events of a TFTP transfer; direction 0 is upload, 1 is download. */
public interface TftpListener extends ListenerBase {
	public void fireStartTransfer(int direction);
	public void fireTransfer(int direction, int bytesTransferred, int percentDone, byte[] data);
	public void fireEndTransfer(int direction);
	public void fireError(int errorCode, String description);
}
