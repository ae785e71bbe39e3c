/*
 * Adds signed, ranged and peek access on top of OutputBuffer's two modes.
 */
package SeldeDex;

/** An OutputBuffer with the byte-level calls the HPACK code uses. */
class PacketBuffer extends OutputBuffer {
	PacketBuffer() {
		super();
	}

	PacketBuffer(byte[] data) {
		super(data);
	}

	public void writeInt8(int value) {
		out.write(value);
	}

	public void write(byte[] value, int offset, int length) {
		out.write(value, offset, length);
	}

	/**
	 * Returns the signed byte, unlike readUInt8.
	 */
	public byte readByte() {
		return data[position++];
	}

	/**
	 * Reads at an absolute index and leaves position unchanged.
	 */
	public byte peekByte(int index) {
		return data[index];
	}

	public int getPosition() {
		return position;
	}

	public byte[] readRemaining() {
		return readBytes();
	}
}
