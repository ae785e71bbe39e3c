package SeldeDex;

/** Raised by the digest and cipher classes when an algorithm cannot be set up. */
public class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
