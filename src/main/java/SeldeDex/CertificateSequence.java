/*
 * Holds a certificate's version, serial number and signature algorithm, encoding them in that
 * order inside a SEQUENCE (tag 48) and decoding them in the same order.
 */
package SeldeDex;

class CertificateSequence extends AsnElement {

	CertificateVersion version = new CertificateVersion();
	SerialNumber serialNumber = new SerialNumber();
	SignatureAlgorithm signature = new SignatureAlgorithm();

	public CertificateSequence() {
		tag = 48;
	}

	@Override
	public void encode(AsnWriter writer) throws CertificateException {
		// Members go into a separate writer, which then receives the tag header, and only the
		// finished bytes are copied to the caller's writer.
		AsnWriter content = new AsnWriter();
		version.encode(content);
		serialNumber.encode(content);
		signature.encode(content);
		content.writeHeader(tag);
		writer.writeBytes(content.toBytes());
	}

	@Override
	protected int decodeContent(byte[] encodedValue, int position) {
		position = version.decode(encodedValue, position);
		// Decoding stops at the first member that is not yet complete and returns the position
		// reached so far; decodeRest runs only after all three finish.
		if (!version.complete)
			return position;
		position = serialNumber.decode(encodedValue, position);
		if (!serialNumber.complete)
			return position;
		position = signature.decode(encodedValue, position);
		if (!signature.complete)
			return position;

		return decodeRest(encodedValue, position);
	}
}
