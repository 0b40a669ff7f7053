/*
 * Thin wrappers over ArrayUtils for building command bytes in a List<Byte>.
 */
package com.meldara.communication;

import java.util.List;

/**
 * Byte list helpers of the command codec.
 */
final class ByteArrays {

	public static void append(List<Byte> list, byte[] bytes) {
		// A null array adds nothing.
		if (bytes != null) {
			ArrayUtils.addAll(list, bytes);
		}
	}

	public static byte[] toArray(List<Byte> list) {
		return ArrayUtils.toByteArray(list);
	}

	public static void reverse(byte[] bytes, int start, int length) {
		ArrayUtils.reverseBytes(bytes, start, length);
	}
}
