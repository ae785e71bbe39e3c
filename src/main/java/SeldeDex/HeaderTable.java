package SeldeDex;

import java.util.LinkedList;

/**
 * The HPACK header table (RFC 7541 2.3): the 61 static entries, then the dynamic entries with the
 * newest first. Each dynamic entry costs its name and value length plus 32, and the oldest are
 * dropped past 4096.
 */
class HeaderTable {
	private static final String[] STATIC = {
		":authority", "", ":method", "GET", ":method", "POST", ":path", "/", ":path", "/index.html",
		":scheme", "http", ":scheme", "https", ":status", "200", ":status", "204", ":status", "206",
		":status", "304", ":status", "400", ":status", "404", ":status", "500", "accept-charset", "",
		"accept-encoding", "gzip, deflate", "accept-language", "", "accept-ranges", "", "accept", "",
		"access-control-allow-origin", "", "age", "", "allow", "", "authorization", "", "cache-control", "",
		"content-disposition", "", "content-encoding", "", "content-language", "", "content-length", "",
		"content-location", "", "content-range", "", "content-type", "", "cookie", "", "date", "", "etag", "",
		"expect", "", "expires", "", "from", "", "host", "", "if-match", "", "if-modified-since", "",
		"if-none-match", "", "if-range", "", "if-unmodified-since", "", "last-modified", "", "link", "",
		"location", "", "max-forwards", "", "proxy-authenticate", "", "proxy-authorization", "", "range", "",
		"referer", "", "refresh", "", "retry-after", "", "server", "", "set-cookie", "",
		"strict-transport-security", "", "transfer-encoding", "", "user-agent", "", "vary", "", "via", "",
		"www-authenticate", ""
	};
	private static final int STATIC_COUNT = STATIC.length / 2;
	private static final int MAX_SIZE = 4096;

	private final LinkedList dynamic = new LinkedList();
	private int size = 0;

	/** The entry at a 1-based HPACK index. */
	public Header getEntry(int index) {
		if (index >= 1 && index <= STATIC_COUNT) return new Header(STATIC[2 * index - 2], STATIC[2 * index - 1]);
		if (index > STATIC_COUNT && index <= STATIC_COUNT + dynamic.size()) return (Header) dynamic.get(index - STATIC_COUNT - 1);
		throw new CertificateException(1, "COMPRESSION_ERROR: invalid header table index " + index);
	}

	/** The index of an entry with this name and value, or -1. */
	public int indexOf(Header header) {
		for (int i = 1; i <= STATIC_COUNT + dynamic.size(); i++) {
			if (getEntry(i).equals(header)) return i;
		}
		return -1;
	}

	/** The index of the first entry with this name, or -1. */
	public int indexOfName(String name) {
		for (int i = 1; i <= STATIC_COUNT + dynamic.size(); i++) {
			if (getEntry(i).getName().equals(name)) return i;
		}
		return -1;
	}

	public void add(String name, String value) {
		int entrySize = name.length() + value.length() + 32;
		while (!dynamic.isEmpty() && size + entrySize > MAX_SIZE) {
			Header oldest = (Header) dynamic.removeLast();
			size -= oldest.getName().length() + oldest.getValue().length() + 32;
		}
		if (entrySize > MAX_SIZE) return;
		dynamic.addFirst(new Header(name, value));
		size += entrySize;
	}
}
