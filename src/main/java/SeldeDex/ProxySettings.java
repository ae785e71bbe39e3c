package SeldeDex;

// The ProxySettings type is used to configure all of the proxy settings for a request.
public class ProxySettings extends HttpSettingsBase {

	public String authorization = "";
	private String password = "";
	private int port = 80;
	private String server = "";
	private int proxyType = 0;
	private String user = "";
	private int authScheme = 0;
	private boolean autoDetect = false;

	public ProxySettings() {
	}

	/**
	 * The password is set before the user; both setters rebuild the authorization, and for Basic
	 * it is built from whatever user and password are set at that moment.
	 */
	public ProxySettings(String server, int port, String user, String password, int proxyType, boolean autoDetect) {
		setServer(server);
		setPassword(password);
		setPort(port);
		setProxyType(proxyType);
		setUser(user);
		setAutoDetect(autoDetect);
	}

	public ProxySettings(String server, int port) {
		// The plain forms use type 0, no credentials and no automatic detection.
		this(server, port, "", "", 0, false);
	}

	public ProxySettings(String server, int port, String user, String password) {
		this(server, port, user, password, 0, false);
	}

	// The name of the authentication scheme.
	public String getSchemeName() {
		return schemeNameOf(authScheme);
	}

	// The authentication schemes that the proxy server will recognize.
	public int getAuthScheme() {
		return authScheme;
	}

	// The authorization value for the proxy server.
	public String getAuthorization() {
		return authorization;
	}

	// The password to be used to authenticate on the proxy server.
	public String getPassword() {
		return password;
	}

	// The port that the proxy server listens to for connections.
	public int getPort() {
		return port;
	}

	// The name or IP address of the proxy server.
	public String getServer() {
		return server;
	}

	// The proxy server type.
	public int getProxyType() {
		return proxyType;
	}

	// The user name to be used to authenticate on the proxy server.
	public String getUser() {
		return user;
	}

	// The effective proxy server type: 3 when no type is set and the flag is on.
	public int getEffectiveProxyType(boolean proxyProxy) {
		// For example, type 0 with the flag on gives 3, and any nonzero type is returned
		// unchanged.
		if (proxyType == 0 && proxyProxy) {
			return 3;
		} else {
			return proxyType;
		}
	}

	// Whether the proxy settings are detected automatically.
	public boolean isAutoDetect() {
		return this.autoDetect;
	}

	public void setAuthScheme(int value) {
		// Changing the scheme drops the stored authorization, and switching to 3 ("None") also
		// clears the credentials.
		if (authScheme != value) {
			authorization = "";
			if (value == 3) {
				user = "";
				password = "";
			}
		}
		authScheme = value;
	}

	public void setAuthorization(String value) {
		// An explicit authorization switches the scheme to 2, "Proprietary"; null is stored as an
		// empty string.
		authorization = value == null ? "" : value;
		authScheme = 2;
	}

	public void setPassword(String value) {
		password = CodecUtils.normalize(value);
		updateAuthorization();
	}

	public void setPort(int value) {
		port = value;
	}

	public void setServer(String value) {
		server = value == null ? "" : value;
	}

	public void setProxyType(int value) {
		proxyType = value;
	}

	public void setUser(String value) {
		user = CodecUtils.normalize(value);
		updateAuthorization();
	}

	public void setAutoDetect(boolean value) {
		// This throws when detection is requested and isAvailable reports false for the platform.
		if (value && !CodecUtils.isAvailable(Platform.ANDROID)) {
			throw new CertificateException(702, "Automatic proxy detection functionality is not available in android.");
		}
		this.autoDetect = value;
	}

	public static String schemeNameOf(int scheme) {

		switch (scheme) {

		case 0:
			return "Basic";
		case 1:
			return "Digest";
		case 2:
			return "Proprietary";
		case 3:
			return "None";
		case 4:
			return "NTLM";
		case 5:
			return "Negotiate";
		case 6:
			return "Automatic";
		}
		// Unknown scheme numbers give an empty string.
		return "";
	}

	public static boolean isProxyEnabled(boolean throwOnError) throws CertificateException {

		try {
			String key = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			String subKey = "ProxyEnable";
			String result = Registry.read(key, subKey);
			// Proxying counts as enabled only when the registry value is exactly "1"; a read
			// failure returns false unless throwOnError is set.
			return result.equals("1");
		} catch (Exception ex) {
			if (throwOnError) {
				throw new CertificateException(0, CertificateException.messageOf(ex));
			}
			return false;
		}
	}

	public static String getProxyServer(boolean throwOnError) throws CertificateException {
		try {
			String key = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			String subKey = "ProxyServer";
			String result = Registry.read(key, subKey);
			return result;
		} catch (Exception ex) {
			if (throwOnError) {
				throw new CertificateException(0, CertificateException.messageOf(ex));
			}
			return "";
		}
	}

	public static boolean isProxyBypassed(String server, int port, String scheme) {

		try {

			String key = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			String subKey = "ProxyOverride";
			String res = Registry.read(key, subKey);

			if (res == null || res.trim().length() == 0)
				return false;

			String tmp[] = res.split(";");
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = tmp[i].trim().toLowerCase();
			}

			if (tmp.length == 0)
				return false;

			// scheme check
			if (scheme != null && scheme.trim().length() > 0) {
				String myScheme = scheme.trim().toLowerCase();
				if (!myScheme.endsWith("://")) {
					myScheme += "://";
				}
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].equals(myScheme))
						return true;
				}
			}

			// port check
			if (port > 0) {
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].equals("" + port))
						return true;
				}
			}

			if (server == null || server.trim().length() == 0)
				return false;

			String name = server.trim().toLowerCase();
			// host check
			for (int i = 0; i < tmp.length; i++) {

				// An exact host match is tried before any wildcard match.
				if (tmp[i].toLowerCase().equals(name)) {
					return true;
				}

				if (tmp[i].contains("*")) {

					String res2 = name;
					String pat = tmp[i];

					boolean match = false;

					while (true) {

						if (res2.length() <= 0 || pat.length() <= 0)
							break;

						// This compares references, so it only matches when the pattern is that
						// same object.
						if (pat == "*") {
							match = true;
							break;
						}

						if (pat.charAt(0) == '*') {

							// strip stars
							while (pat.length() > 0 && pat.charAt(0) == '*') {
								pat = pat.substring(1);
							}

							if (pat.length() == 0) {
								match = true;
								break;
							}

							// After leading stars, the host is moved to the first occurrence of
							// the literal text up to the next star, or to its last occurrence when
							// no star follows; for example "*.example.com"
							// against "a.example.com" moves to ".example.com".
							int idx = pat.indexOf("*");
							String pat2 = idx < 0 ? pat : pat.substring(0, idx);

							idx = idx < 0 ? res2.lastIndexOf(pat2) : res2.indexOf(pat2);
							if (idx < 0)
								break;

							res2 = res2.substring(idx);

						} else {

							// literal text up to the next star
							int idx = pat.indexOf("*");
							// When the literal text has no later star, it must equal the whole
							// rest of the host.
							if (idx < 0) {
								match = pat.equals(res2);
								break;
							}

							// substring throws when the host is shorter than the literal part, and
							// the outer catch then returns false.
							String part1 = res2.substring(0, idx);
							String part2 = pat.substring(0, idx);

							if (!part1.equals(part2)) {
								break;
							}

							res2 = res2.substring(idx);
							pat = pat.substring(idx);
						}
					}

					if (match == true) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void updateAuthorization() {
		// Missing credentials clear the authorization; otherwise scheme 0 builds a Basic value.
		if (user.length() == 0 || password.length() == 0) {
			authorization = "";
		} else if (authScheme == 0) {
			// For example, user "a" and password "b" give "Basic " plus the base64 of "a:b".
			authorization = "Basic " + CodecUtils.encodeBase64(1, user + ":" + password);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
