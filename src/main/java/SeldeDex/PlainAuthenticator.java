package SeldeDex;

/** SASL PLAIN (RFC 4616): "authzid NUL user NUL password"; mode 1 gives it base64 encoded. */
class PlainAuthenticator {
	private int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getResponse(String user, String password, String authorizationIdentity) {
		String message = CodecUtils.normalize(authorizationIdentity) + "\0" + user + "\0" + password;
		return mode == 1 ? CodecUtils.encodeBase64(1, CodecUtils.encodeValue(message)) : message;
	}
}
