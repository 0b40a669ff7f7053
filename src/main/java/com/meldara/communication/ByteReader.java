/*
 * Little-endian codec in which every read is built on toUInt16 and every write puts the lowest
 * byte first.
 */
package com.meldara.communication;

/**
 * Little-endian reads and writes of binary receiver fields (NovAtel logs, Trimble GSOF after
 * reversal, the diff server's packets).
 */
final class ByteReader {

	public static long readLong(byte[] data, int offset) {
		// Unsigned: FF FF FF FF gives 4294967295.
		return toUInt32(data, offset);
	}

	public static int readInt(byte[] data, int offset) {
		// Wraps above 2^31 - 1, so FF FF FF FF reads as -1.
		return (int) toUInt32(data, offset);
	}

	public static int readWord(byte[] data, int offset) {
		return (int) toUInt32(data, offset);
	}

	public static double readDouble(byte[] data, int offset) {
		return toDouble(data, offset);
	}

	public static float readFloat(byte[] data, int offset) {
		return toFloat(data, offset);
	}

	public static int toUInt16(byte[] data, int offset) {
		// Bytes 34 12 at offset give 0x1234.
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	public static long toUInt32(byte[] data, int offset) {
		// The low half comes from offset and the high half from offset + 2; a long keeps
		// 0xFFFFFFFF positive.
		return ((long) toUInt16(data, offset)) | ((long) toUInt16(data, offset + 2)) << 16;
	}

	public static long toInt64(byte[] data, int offset) {
		// toUInt32 is never negative, so the low half can't spill sign bits into the high half.
		return toUInt32(data, offset) | toUInt32(data, offset + 4) << 32;
	}

	public static double toDouble(byte[] data, int offset) {
		return Double.longBitsToDouble(toInt64(data, offset));
	}

	public static float toFloat(byte[] data, int offset) {
		return Float.intBitsToFloat((int) toUInt32(data, offset));
	}

	public static byte[] toBytes(int value) {
		// 0x12345678 gives 78 56 34 12.
		return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
	}

	public static byte[] toBytes(short value) {
		return new byte[]{(byte) value, (byte) (value >> 8)};
	}

	public static byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Byte i holds bits 8i to 8i+7, so the order matches toInt64.
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	public static void reverseBytes(byte[] bytes) {
		// Reverses the whole array in place.
		ArrayUtils.reverseBytes(bytes, 0, bytes.length);
	}
}
