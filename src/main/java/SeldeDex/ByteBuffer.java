package SeldeDex;

/** A growable byte array with search and slicing, used to build and scan message text. */
class ByteBuffer {
	private byte[] bytes = new byte[64];
	private int count = 0;

	private void ensure(int extra) {
		if (count + extra > bytes.length) {
			byte[] copy = new byte[Math.max(bytes.length * 2, count + extra)];
			System.arraycopy(bytes, 0, copy, 0, count);
			bytes = copy;
		}
	}

	public ByteBuffer append(byte[] data, int offset, int length) {
		ensure(length);
		System.arraycopy(data, offset, bytes, count, length);
		count += length;
		return this;
	}

	public ByteBuffer append(byte[] data) {
		return append(data, 0, data.length);
	}

	public ByteBuffer append(String text) {
		return append(CodecUtils.toBytes(text));
	}

	public ByteBuffer appendByte(byte b) {
		ensure(1);
		bytes[count++] = b;
		return this;
	}

	public byte byteAt(int index) {
		return bytes[index];
	}

	public int length() {
		return count;
	}

	public int size() {
		return count;
	}

	public void clear() {
		count = 0;
	}

	/** Replaces the contents with a copy of data. */
	public void set(byte[] data) {
		count = 0;
		append(data);
	}

	/** Empties the buffer and starts it again with the given bytes. */
	public void reset(byte[] initial) {
		set(initial);
	}

	public ByteBuffer truncate(int length) {
		if (length >= 0 && length < count) count = length;
		return this;
	}

	public byte[] slice(int start, int end) {
		byte[] result = new byte[end - start];
		System.arraycopy(bytes, start, result, 0, result.length);
		return result;
	}

	public byte[] bytesFrom(int start) {
		return slice(start, count);
	}

	public byte[] toByteArray() {
		return slice(0, count);
	}

	/** The bytes from start up to end as text, one char per byte. */
	public String substring(int start, int end) {
		return CodecUtils.fromBytes(slice(start, end));
	}

	/** Removes count bytes from start. */
	public void remove(int start, int count) {
		System.arraycopy(bytes, start + count, bytes, start, this.count - start - count);
		this.count -= count;
	}

	public int indexOf(byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i + pattern.length <= count; i++) {
			if (matchesAt(pattern, i)) return i;
		}
		return -1;
	}

	public int indexOf(byte[] pattern) {
		return indexOf(pattern, 0);
	}

	public int lastIndexOf(byte[] pattern) {
		for (int i = count - pattern.length; i >= 0; i--) {
			if (matchesAt(pattern, i)) return i;
		}
		return -1;
	}

	private boolean matchesAt(byte[] pattern, int at) {
		for (int j = 0; j < pattern.length; j++) {
			if (bytes[at + j] != pattern[j]) return false;
		}
		return true;
	}
}
