/*
 * Builds and parses a data frame whose payload is the data bytes. When the padded flag 0x8 is set,
 * a pad-length byte comes first and that many zero bytes follow; flag bit 0x1 marks end of stream.
 */
package SeldeDex;

class DataFrame extends Frame {

	private int padLength = 0;
	private byte[] data = null;

	public DataFrame() {
	}

	public void copyData(byte[] array, int position, int len) {
		// The copy starts at the given position.
		data = new byte[len];
		System.arraycopy(array, position, data, 0, len);
	}

	public int getPadLength() {
		return padLength;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isEndStream() {
		return ((getFlags() & 0x1) == 0x1);
	}

	public void setEndStream() {
		setFlags(getFlags() | 0x1);
	}

	@Override
	public byte[] encode() {
		OutputBuffer writer = new OutputBuffer();

		// Padding writes its length byte first and sets flag 0x8 so that the decoder knows to read
		// that byte.
		if (padLength > 0) {
			writer.writeByte((byte) padLength);
			setFlags(getFlags() | 8); // set padded
		}

		writer.writeBytes(data);

		if (padLength > 0) {
			writer.writeBytes(new byte[padLength]);
		}

		this.setType((int) 0);
		super.setPayload(writer.toBytes());

		return super.encode();
	}

	@Override
	public void decode(byte[] array) {
		super.decode(array);

		int len = 0;

		OutputBuffer writer = new OutputBuffer(getPayload());
		len = this.getLength();

		if ((getFlags() & 0x8) == 0x8) {
			padLength = writer.readUInt8();
			// A pad length equal to or above the frame length leaves no room for the length byte
			// itself, so it is rejected.
			if (getPadLength() >= len)
				throw new CertificateException(1, "PROTOCOL_ERROR: Receive Data Frame with PadLength " + getPadLength() + " more than frameLen " + len + ".");
			// Drops the pad-length byte and the padding; for example, frame length 10 with pad
			// length 3 leaves 10 - 1 - 3 = 6 data bytes.
			len--;
			len = len - padLength;
		}

		data = writer.readBytes(len);

	}
}
