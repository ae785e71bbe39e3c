package com.mellevan.withsea.util;

/**
 * Little-endian conversion of a long to and from 8 bytes, the length header that WSZip writes
 * after the LZMA properties.
 */
public class BitConverter {

	public static byte[] getBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >>> (8 * i));
		}
		return bytes;
	}

	public static long toInt64(byte[] bytes, int startIndex) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (bytes[startIndex + i] & 0xFF);
		}
		return value;
	}
}
