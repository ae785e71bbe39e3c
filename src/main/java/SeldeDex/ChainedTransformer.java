/*
 * Holds three child elements, a cipher, a component and a parameter set, and serializes them in
 * that fixed order into a scratch writer, wraps the result with this element's tag, and writes it
 * out. Decoding reads the children in the same order and returns the offset of the first child
 * that fails. finishDecode runs only when all three parse as valid.
 */
package SeldeDex;

class ChainedTransformer extends AsnElement {
	DefaultBlockCipher cipher;
	AsnComponent component;
	AsnParameters parameters;

	public ChainedTransformer() {
		this.cipher = new DefaultBlockCipher();
		this.component = new AsnComponent();
		this.tag = 48;
		this.parameters = new AsnParameters();
	}

	public ChainedTransformer(ParameterSpec spec) {
		this.cipher = new DefaultBlockCipher();
		this.component = new AsnComponent();
		this.tag = 48;
		// Only the parameter set takes the spec; the other two children are built the same way as
		// in the no-argument constructor.
		this.parameters = new AsnParameters(spec);
	}

	@Override
	public void encode(AsnWriter writer) throws CertificateException {
		AsnWriter content = new AsnWriter();
		this.cipher.encode(content);
		this.component.encode(content);
		this.parameters.encode(content);
		content.wrapWithTag(this.tag);
		writer.write(content.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int offset) {
		offset = this.cipher.parse(data, offset);
		if (!this.cipher.valid) {
			return offset;
		} else {
			offset = this.component.parse(data, offset);
			if (!this.component.valid) {
				return offset;
			} else {
				offset = this.parameters.parse(data, offset);
				if (!this.parameters.valid) {
					return offset;
				} else {
					offset = this.finishDecode(data, offset);
					return offset;
				}
			}
		}
	}
}
