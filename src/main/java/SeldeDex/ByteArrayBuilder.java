package SeldeDex;

import java.io.ByteArrayOutputStream;

/** Collects bytes one at a time. */
class ByteArrayBuilder extends ByteArrayOutputStream {
	ByteArrayBuilder append(byte b) {
		write(b);
		return this;
	}
}
