/*
 * Answers a DIGEST-MD5 challenge: setChallenge stores the challenge text, and getResponse reads
 * its realm and nonce and builds the response message. setMode must run before setChallenge,
 * because mode 1 decodes the challenge when it is set and encodes the response in base64.
 */
package SeldeDex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * SASL DIGEST-MD5 (RFC 2831) with qop "auth": answers the server's challenge. In mode 1 the
 * challenge is read from base64 and the response given in base64.
 */
class DigestMd5Authenticator {
	private int mode = 0;
	private String digestUri = "";
	private String challenge = "";

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDigestUri(String uri) {
		digestUri = uri;
	}

	public void setChallenge(String challenge) {
		this.challenge = mode == 1 ? CodecUtils.bytesToString(CodecUtils.decodeBase64(challenge.trim())) : challenge;
	}

	/** The value of a directive in the challenge, unquoted; "" when absent. */
	private String directive(String name) {
		// Splits only at commas outside quotes: the lookahead needs an even number of quotes after
		// the comma, so a quoted value holding commas stays whole.
		String[] parts = challenge.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = parts[i].substring(eq + 1).trim();
				return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2 ? value.substring(1, value.length() - 1) : value;
			}
		}
		return "";
	}

	public String getResponse(String user, String password, String authorizationIdentity) throws CertificateException {
		try {
			String realm = directive("realm");
			String nonce = directive("nonce");
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			String cnonce = hex(random);
			// Each call draws a new random cnonce, so the nonce count is always its first value.
			String nc = "00000001";
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A1 starts with the raw 16-byte MD5 of user:realm:password, not its hex, so the parts
			// are joined as byte arrays rather than as text.
			byte[] secret = md5.digest((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
			String a1Tail = ":" + nonce + ":" + cnonce + (CodecUtils.isNullOrEmpty(authorizationIdentity) ? "" : ":" + authorizationIdentity);
			byte[] tail = a1Tail.getBytes(StandardCharsets.UTF_8);
			byte[] a1 = new byte[secret.length + tail.length];
			System.arraycopy(secret, 0, a1, 0, secret.length);
			System.arraycopy(tail, 0, a1, secret.length, tail.length);
			String ha1 = hex(md5.digest(a1));
			String ha2 = hex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8)));
			// The response is the hex MD5 of HA1:nonce:nc:cnonce:auth:HA2, where HA2 hashes
			// "AUTHENTICATE:" and the digest URI.
			String response = hex(md5.digest((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2).getBytes(StandardCharsets.UTF_8)));
			String message = "charset=utf-8,username=\"" + user + "\"," + (realm.length() > 0 ? "realm=\"" + realm + "\"," : "")
					+ "nonce=\"" + nonce + "\",nc=" + nc + ",cnonce=\"" + cnonce + "\",digest-uri=\"" + digestUri + "\",response=" + response
					+ ",qop=auth" + (CodecUtils.isNullOrEmpty(authorizationIdentity) ? "" : ",authzid=\"" + authorizationIdentity + "\"");
			// The message is turned into its UTF-8 bytes, one char per byte, before base64, so
			// non-ASCII names are sent as UTF-8.
			return mode == 1 ? CodecUtils.encodeBase64(1, CodecUtils.encodeValue(message)) : message;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		// OR-ing 0x100 and dropping the first digit gives two digits per byte, e.g. 0x0A gives
		// "10a", then "0a".
		for (int i = 0; i < data.length; i++) s.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
		return s.toString();
	}
}
