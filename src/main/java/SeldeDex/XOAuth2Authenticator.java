package SeldeDex;

/** SASL XOAUTH2: "user=... ^A auth=Bearer token ^A ^A"; mode 1 gives it base64 encoded. */
class XOAuth2Authenticator {
	private int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The token goes in the password argument; no authorization identity is sent. */
	public String getResponse(String user, String token, String authorizationIdentity) {
		String message = "user=" + user + "\u0001auth=Bearer " + token + "\u0001\u0001";
		return mode == 1 ? CodecUtils.encodeBase64(1, CodecUtils.encodeValue(message)) : message;
	}
}
