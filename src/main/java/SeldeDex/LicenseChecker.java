package SeldeDex;

/**
 * The components' licence state. No licence is issued with this build, so requireLicense
 * refuses every caller.
 */
class LicenseChecker {
	private static boolean active = false;
	private static int pending = 0;
	private static byte[] seedA = new byte[0];

	/** Marks that a component is in use. */
	static void setActive(boolean value) {
		active = value;
	}

	/** The count of bytes a component still waits for. */
	static void setPending(int count) {
		pending = count;
	}

	/** Keeps the seed bytes a component supplies (its host name). */
	static void fillSeedA(byte[] seed) {
		seedA = seed == null ? new byte[0] : (byte[]) seed.clone();
	}

	static void requireLicense() throws CertificateException {
		throw new CertificateException(800, "No valid license was found for this component.");
	}
}
