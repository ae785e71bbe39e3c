/*
 * Works in one of two modes, chosen by the constructor. The no-argument constructor writes into a
 * ByteArrayOutputStream, and the array constructor reads from data with a position cursor. Use
 * only the calls of the buffer's own mode, since the other mode's field stays null.
 */
package SeldeDex;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian frame fields: written into a growing buffer, or read in order from a given array.
 */
class OutputBuffer {
	protected ByteArrayOutputStream out;
	protected byte[] data;
	protected int position = 0;

	OutputBuffer() {
		out = new ByteArrayOutputStream();
	}

	OutputBuffer(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	public void writeByte(byte value) {
		out.write(value);
	}

	public void writeBytes(byte[] value) {
		out.write(value, 0, value.length);
	}

	public void writeUInt24(int value) {
		// ByteArrayOutputStream.write keeps only the low 8 bits, so 0x012345 writes 01 23 45.
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	public void writeInt32(int value) {
		out.write(value >>> 24);
		writeUInt24(value);
	}

	/** Overwrites three bytes already written at offset with value. */
	public void patchUInt24(int offset, int value) {
		// Copies the whole buffer and writes it back, so each patch costs the buffer's length;
		// offset + 2 must lie within what was written.
		byte[] bytes = out.toByteArray();
		bytes[offset] = (byte) (value >>> 16);
		bytes[offset + 1] = (byte) (value >>> 8);
		bytes[offset + 2] = (byte) value;
		out.reset();
		out.write(bytes, 0, bytes.length);
	}

	public byte[] toBytes() {
		return out.toByteArray();
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public int readUInt8() {
		return data[position++] & 0xFF;
	}

	public int readUInt24() {
		return (readUInt8() << 16) | (readUInt8() << 8) | readUInt8();
	}

	public int readInt32() {
		return (readUInt8() << 24) | readUInt24();
	}

	public byte[] readBytes(int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, position, result, 0, length);
		position += length;
		return result;
	}

	/** Reads everything that is left. */
	public byte[] readBytes() {
		return readBytes(data.length - position);
	}
}
