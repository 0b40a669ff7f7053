/*
 * Named wrappers over ByteReader, so all reads and writes here are least significant byte first.
 */
package com.meldara.communication;

/**
 * Little-endian fields of the QBOX ("$$") binary protocol.
 */
final class ByteConverter {

	public static int readUInt16(byte[] data, int offset) {
		return ByteReader.toUInt16(data, offset);
	}

	public static short readShort(byte[] data, int offset) {
		// Narrows the unsigned value, so bytes FF FF read as -1.
		return (short) ByteReader.toUInt16(data, offset);
	}

	public static long readUInt32(byte[] data, int offset) {
		return ByteReader.toUInt32(data, offset);
	}

	public static double readDouble(byte[] data, int offset) {
		return ByteReader.toDouble(data, offset);
	}

	public static byte[] doubleToBytes(double value) {
		// The raw IEEE bits as 8 bytes, lowest byte first.
		return ByteReader.toBytes(Double.doubleToLongBits(value));
	}

	public static byte[] fromDouble(double value) {
		// Same result as doubleToBytes.
		return doubleToBytes(value);
	}

	public static byte[] toBytes(int value) {
		return ByteReader.toBytes(value);
	}

	public static byte[] toBytes(short value) {
		return ByteReader.toBytes(value);
	}
}
