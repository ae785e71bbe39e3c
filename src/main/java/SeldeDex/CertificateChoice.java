/*
 * Holds one of two certificate forms, a plain certificate sequence or an extended certificate, and
 * encodes whichever is set. Decoding picks the form from the first tag, hands the bytes to that
 * part, and then copies that part's content bounds and completion state as its own.
 */
package SeldeDex;

class CertificateChoice extends AsnType {

	CertificateSequence certificate = null;
	ExtendedCertificate extendedCertificate = null;
	/**
	 * Stays true across decode calls, so a decode that ends before completion resumes in the same
	 * part instead of choosing again.
	 */
	private boolean chosen = false;

	public CertificateChoice() {
	}

	@Override
	public void encode(AsnWriter writer) throws CertificateException {
		if (certificate == null && extendedCertificate == null)
			throw new CertificateException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");

		// When both parts are set, only the plain certificate is written.
		if (certificate != null) {
			certificate.encode(writer);
		} else if (extendedCertificate != null) {
			extendedCertificate.encode(writer);
		}
	}


	@Override
	public int decode(byte[] encodedValue, int position) {

		if (complete)
			return position;

		if (!chosen) {
			certificate = null;
			extendedCertificate = null;
		}

		if (!chosen) {

			// With no bytes left, the position comes back unchanged and nothing is chosen yet, so
			// a later call can still choose.
			if (position >= encodedValue.length)
				return position;

			// A first tag of 0xA0 selects the extended form and 48 (0x30, a SEQUENCE) selects the
			// plain certificate; any other tag throws.
			if (peekTag(encodedValue, position) == 0xA0) {
				extendedCertificate = new ExtendedCertificate();
				chosen = true;

			} else if (peekTag(encodedValue, position) == 48) {
				certificate = new CertificateSequence();
				chosen = true;

			} else
				throw new CertificateException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
		}

		if (extendedCertificate != null) {
			position = extendedCertificate.decode(encodedValue, position);
			contentStart = extendedCertificate.contentStart;
			contentEnd = extendedCertificate.contentEnd;
			complete = extendedCertificate.complete;
		} else if (certificate != null) {
			position = certificate.decode(encodedValue, position);
			contentStart = certificate.contentStart;
			contentEnd = certificate.contentEnd;
			complete = certificate.complete;
		}

		return position;
	}
}
