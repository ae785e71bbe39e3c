package SeldeDex;

/**
 * Holds a key and a value string. The static helpers treat null as an empty pair, and copyOf
 * copies fields only from a StringPair, so any other non-null object yields an empty pair.
 */
public class StringPair {
	private String key;
	private String value;

	public StringPair() {
		this("", "");
	}

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static StringPair copyOf(Object source) {
		if (source == null) {
			return null;
		} else {
			StringPair copy = new StringPair();
			if (source instanceof StringPair) {
				StringPair pair = (StringPair) source;
				copy.key = pair.key;
				copy.value = pair.value;
			}

			return copy;
		}
	}

	/**
	 * A null argument is compared as an empty pair. A non-null argument that is not a StringPair
	 * fails the cast.
	 */
	public static boolean pairsEqual(Object first, Object second) {
		if (first == null) {
			first = new StringPair();
		}

		if (second == null) {
			second = new StringPair();
		}

		StringPair left = (StringPair) first;
		StringPair right = (StringPair) second;
		return left.key.equals(right.key) && left.value.equals(right.value);
	}
}
