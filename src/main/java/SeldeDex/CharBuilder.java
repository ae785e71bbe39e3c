/*
 * Growable char buffer that appends one character at a time and yields the characters so far as a
 * String.
 */
package SeldeDex;

class CharBuilder {

	private char[] chars = null;
	private int length = 0;
	private int capacity = 0;

	public CharBuilder(int capacity) {
		chars = new char[capacity];
		this.capacity = capacity;
	}

	public CharBuilder() {
		this(16);
	}

	private void grow() {
		capacity *= 2;
		// Doubling past the int range goes negative, so capacity is clamped to Integer.MAX_VALUE.
		if (capacity < 0) {
			capacity = Integer.MAX_VALUE;
		}
		char[] copy = new char[capacity];
		System.arraycopy(chars, 0, copy, 0, length);
		chars = copy;
	}

	public void append(char c) {
		// The array grows as soon as it fills, so the next append always has a free slot. For
		// example, with capacity 16 the sixteenth append grows it to 32, and a capacity of 0 fails
		// on the first append.
		chars[length++] = c;
		if (length == capacity) {
			grow();
		}
	}

	@Override
	public String toString() {
		return new String(chars, 0, length);
	}
}
