/*
 * Shared base for components. It holds process-wide platform flags set once at class load, a
 * required synchronization object, a charset codec, and a slot that keeps only the first error.
 * Config strings are parsed into properties and dispatched by name: a query returns the current
 * value as text, and a set returns an empty string. Subclasses override handleConfigProperty for
 * their own names and pass any others up to this class.
 */
package SeldeDex;

import java.io.File;
import java.util.Locale;

public class ComponentBase {
	/**
	 * Set only by the static initializer, from the VM name; nothing else changes it afterwards.
	 */
	private static boolean runningOnDalvik = false;
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR = new byte[1];
	public static final byte[] LF = new byte[1];
	public static final byte[] CRLF = new byte[2];
	public static final byte[] DOUBLE_CRLF = new byte[4];
	/**
	 * Static, so every component shares it; the static initializer clears it on Dalvik.
	 */
	public static boolean usePlatformSecurityAPI = true;
	public static final String LINE_SEPARATOR;
	public static final byte[] LINE_SEPARATOR_BYTES;
	public static final String FILE_SEPARATOR;
	public static boolean useFipsCompliantAPI = false;
	public boolean closed = false;
	protected MimeHeaderCodec charsetCodec = new MimeHeaderCodec(false);
	protected CertificateException lastError = null;
	protected CertificateException pendingError = null;
	protected boolean finished = false;
	protected Object syncObject = null;
	protected boolean synchronousFlag = false;

	public static boolean isDalvik() {
		return runningOnDalvik;
	}

	/**
	 * Disabling always succeeds; enabling on Dalvik throws code 702 and leaves the flag unchanged.
	 */
	public static void setUsePlatformSecurityAPI(boolean enabled) {
		if (enabled && isDalvik()) {
			throw new CertificateException(702, "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.");
		} else {
			usePlatformSecurityAPI = enabled;
		}
	}

	/**
	 * A null sync object throws code 202 before the codec is touched; the charset mode then comes
	 * from the default locale.
	 */
	protected ComponentBase(Object syncObject) {
		this.setSyncObject(syncObject);
		this.setCharsetMode(this.detectCharsetMode());
	}

	public void setSynchronousFlag(boolean enabled) {
		this.synchronousFlag = enabled;
	}

	public boolean isSynchronous() {
		// && binds tighter than ||, so this is true when the flag is set, or when the platform API
		// is off on a non-Dalvik VM.
		return this.synchronousFlag || !usePlatformSecurityAPI && !isDalvik();
	}

	/**
	 * onFinished gets true only on the first call, and finished is set even if onFinished throws.
	 */
	public void finish() {
		try {
			this.onFinished(!this.finished);
		} finally {
			this.finished = true;
		}

	}

	public void onFinished(boolean firstTime) {
	}

	public Object getSyncObject() {
		return this.syncObject;
	}

	public void setSyncObject(Object syncObject) {
		if (syncObject == null) {
			throw new CertificateException(202, "Synchronization object cannot be null.");
		} else {
			this.syncObject = syncObject;
		}
	}

	protected int detectCharsetMode() {
		Locale locale = Locale.getDefault();
		// Mode 1 for the Japan or Japanese locale, otherwise 0.
		return !locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE) ? 0 : 1;
	}

	public void setAsync(boolean async) throws CertificateException {
	}

	public boolean isSecureChannel() {
		return false;
	}

	public void setCharsetMode(int mode) {
		this.charsetCodec.setMode(mode);
	}

	public int getCharsetMode() {
		return this.charsetCodec.getMode();
	}

	public void setCharset(String charset) {
		this.charsetCodec.setCharset(charset);
	}

	public String getEncoding() {
		return this.charsetCodec.getCharset();
	}

	/**
	 * The first non-null error wins and later ones are ignored until a null clears it; an error
	 * that is not a CertificateException is wrapped in one.
	 */
	public void setError(Exception error) {
		synchronized (this.syncObject) {
			if (error == null) {
				this.lastError = null;
			} else if (this.lastError == null) {
				this.lastError = error instanceof CertificateException ? (CertificateException) error : new CertificateException(error);
			}

		}
	}

	protected CertificateException getError() {
		return this.lastError;
	}

	/**
	 * lastError takes priority over pendingError. Each field is cleared in a finally block as it
	 * is thrown, so a given error surfaces once, and pendingError waits for a later call.
	 */
	protected void throwPendingError() throws CertificateException {
		synchronized (this.syncObject) {
			if (this.lastError != null) {
				try {
					throw this.lastError;
				} finally {
					this.lastError = null;
				}
			} else {
				if (this.pendingError != null) {
					try {
						throw this.pendingError;
					} finally {
						this.pendingError = null;
					}
				}
			}

		}
	}

	protected String handleConfigProperty(PropertySet property) throws CertificateException {
		if (property.hasName("UsePlatformSecurityAPI")) {
			if (property.isQuery()) {
				return "" + usePlatformSecurityAPI;
			}
			setUsePlatformSecurityAPI(property.getBooleanValue());
		} else if (!property.hasName("UseInternalSecurityAPI") && !property.hasName("UseManagedSecurityAPI")) {
			if (property.hasName("UseFIPSCompliantAPI")) {
				if (property.isQuery()) {
					return "" + useFipsCompliantAPI;
				}
				// The chained assignment updates the static flag and then passes the same value to
				// CryptoConfig.
				CryptoConfig.setFipsCompliant(useFipsCompliantAPI = property.getBooleanValue());
			} else if (property.hasName("CryptoProvider")) {
				if (property.isQuery()) {
					return CryptoConfig.getProvider().getName();
				}
				CryptoConfig.setProvider((Object) property.getRawValue());
			} else if (!property.hasName("charset") && !property.hasName("encoding")) {
				if (!property.hasName("charsetmode")) {
					throw new CertificateException(202, "Unknown config property name \"" + property.getName() + "\".");
				}
				if (property.isQuery()) {
					return "" + this.getCharsetMode();
				}
				this.setCharsetMode(property.getIntValue());
			} else {
				if (property.isQuery()) {
					return this.getEncoding();
				}
				this.setCharset(property.getStringValue());
			}
		} else {
			if (property.isQuery()) {
				return "" + !usePlatformSecurityAPI;
			}
			setUsePlatformSecurityAPI(!property.getBooleanValue());
		}
		return "";
	}

	public String configure(String setting) throws CertificateException {
		return this.handleConfigProperty(new PropertySet(setting));
	}

	/**
	 * A null error is reported as code 0 with message "OK".
	 */
	public void reportError(CertificateException error) {
		if (error != null) {
			this.onErrorStatus(error.getCode(), error.getMessage());
		} else {
			this.onErrorStatus(0, "OK");
		}

	}

	public void onErrorStatus(int code, String message) {
	}

	public int lengthOf(String text) {
		return text.length();
	}

	/**
	 * Scans an optional sign and then a run of digits, ignoring the rest. For "-12abc", start is 1
	 * and end stops at 3, so bounds 0 to 3 keep the minus sign; for "+7" the bounds begin after
	 * the '+'. A parse failure, such as no digits, returns 0, as does null or empty text.
	 */
	public int parseInteger(String text) {
		if (text != null && text.length() != 0) {
			int start = 0;
			if ('-' == text.charAt(0) || '+' == text.charAt(0)) {
				++start;
			}

			int end;
			for (end = start; end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9'; ++end) {
				;
			}

			try {
				return Integer.parseInt(CodecUtils.substring(text, '-' == text.charAt(0) ? start - 1 : start, end));
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	static {
		CR[0] = 13;
		LF[0] = 10;
		CRLF[0] = 13;
		CRLF[1] = 10;
		DOUBLE_CRLF[0] = 13;
		DOUBLE_CRLF[1] = 10;
		DOUBLE_CRLF[2] = 13;
		DOUBLE_CRLF[3] = 10;
		// Falls back to CR LF when the property is absent.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
		LINE_SEPARATOR_BYTES = CodecUtils.stringToBytes(LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
		String vmName = System.getProperty("java.vm.name");
		// On Dalvik the platform security API is switched off before any component can ask for it.
		if (vmName != null && vmName.equalsIgnoreCase("Dalvik")) {
			runningOnDalvik = true;
			usePlatformSecurityAPI = false;
		}

		useFipsCompliantAPI = false;
	}
}
