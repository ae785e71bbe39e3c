package SeldeDex;

import java.security.Provider;
import java.security.Security;

/** The security provider and FIPS setting shared by the components. */
class CryptoConfig {
	private static Provider provider = null;
	private static boolean fipsCompliant = false;

	static void setFipsCompliant(boolean value) {
		fipsCompliant = value;
	}

	/** The provider set, or the first installed one. */
	static Provider getProvider() {
		return provider != null ? provider : Security.getProviders()[0];
	}

	/** Takes a Provider, or the name of an installed one; null or "" goes back to the default. */
	static void setProvider(Object value) {
		if (value == null || "".equals(value)) {
			provider = null;
		} else if (value instanceof Provider) {
			provider = (Provider) value;
		} else {
			Provider found = Security.getProvider(value.toString());
			if (found == null) throw new CertificateException(202, "Unknown crypto provider \"" + value + "\".");
			provider = found;
		}
	}
}
