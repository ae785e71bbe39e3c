/*
 * Switches a Base64Codec between encoding and decoding one input, keeping the result for
 * getOutput, and converts IMAP mailbox names to and from modified UTF-7. setEncode should come
 * before setInput, since setInput routes the bytes by that flag, and process reads them back by
 * the same flag. strictMode is shared: it picks the argument passed to decode and makes an
 * unterminated mailbox run throw.
 */
package SeldeDex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Runs a Base64Codec in one direction over an input, and converts IMAP mailbox names to and from
 * modified UTF-7 (RFC 3501 5.1.3).
 */
class TransferCodec extends Base64Codec {
	private boolean strictMode = false;
	private boolean encode = true;
	private byte[] output = new byte[0];

	TransferCodec(Object listener, Object syncObject) {
		super(listener, syncObject);
	}

	/** In strict mode a malformed input fails instead of being skipped over. */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public void setInput(byte[] input) {
		if (encode) setDecodedData(input);
		else setEncodedData(input);
	}

	public void process() throws CertificateException {
		if (encode) {
			encode();
			output = getEncodedData();
		} else {
			decode(strictMode ? 0 : 1);
			output = getDecodedData();
		}
	}

	public byte[] getOutput() {
		return output;
	}

	public String encodeMailboxName(String name) throws IOException {
		StringBuilder out = new StringBuilder();
		StringBuilder shifted = new StringBuilder();
		// Runs one step past the end so that a final run of shifted characters is still flushed.
		for (int i = 0; i <= name.length(); i++) {
			char c = i < name.length() ? name.charAt(i) : 0;
			boolean direct = i < name.length() && c >= 0x20 && c <= 0x7E;
			if (!direct && i < name.length()) {
				shifted.append(c);
				continue;
			}
			if (shifted.length() > 0) {
				byte[] utf16 = shifted.toString().getBytes(StandardCharsets.UTF_16BE);
				// Example: "é" is UTF-16BE 00 E9, Base64 "AOk", giving "&AOk-"; padding is dropped
				// and '/' becomes ','.
				out.append('&').append(Base64.getEncoder().withoutPadding().encodeToString(utf16).replace('/', ',')).append('-');
				shifted.setLength(0);
			}
			if (direct) out.append(c == '&' ? "&-" : String.valueOf(c));
		}
		return out.toString();
	}

	public String decodeMailboxName(String name) throws IOException {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < name.length()) {
			char c = name.charAt(i);
			if (c != '&') {
				out.append(c);
				i++;
				continue;
			}
			int end = name.indexOf('-', i + 1);
			if (end == -1) {
				if (strictMode) throw new IOException("Unterminated modified UTF-7 run in \"" + name + "\".");
				// Outside strict mode the unterminated tail is copied unchanged.
				out.append(name.substring(i));
				break;
			}
			// An empty run, "&-", stands for a literal '&'.
			if (end == i + 1) {
				out.append('&');
			} else {
				try {
					byte[] utf16 = Base64.getDecoder().decode(name.substring(i + 1, end).replace(',', '/'));
					out.append(new String(utf16, StandardCharsets.UTF_16BE));
				} catch (IllegalArgumentException e) {
					// Bad Base64 inside a run fails in either mode.
					throw new IOException("Invalid modified UTF-7 in \"" + name + "\".", e);
				}
			}
			i = end + 1;
		}
		return out.toString();
	}
}
