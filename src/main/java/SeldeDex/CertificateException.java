package SeldeDex;

/**
 * The components' general error: a numeric code with a message. Unchecked, so setters and
 * callbacks may throw it without declaring it.
 */
public class CertificateException extends RuntimeException {
	private int code = 0;

	public CertificateException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CertificateException(String message) {
		this(0, message);
	}

	/** Wraps another exception, keeping its code when it is one of ours. */
	public CertificateException(Throwable cause) {
		super(messageOf(cause), cause);
		this.code = codeOf(cause);
	}

	public int getCode() {
		return code;
	}

	public static int codeOf(Throwable e) {
		return e instanceof CertificateException ? ((CertificateException) e).code : 0;
	}

	/** The message of an exception, or its class name when it has none. */
	public static String messageOf(Throwable e) {
		if (e == null) return "";
		String message = e.getMessage();
		return message == null || message.length() == 0 ? e.getClass().getName() : message;
	}

	/** The message with the exception's kind, e.g. "Connection refused (ConnectException)". */
	public static String describe(Throwable e) {
		if (e instanceof CertificateException) return messageOf(e);
		return messageOf(e) + " (" + e.getClass().getSimpleName() + ")";
	}
}
