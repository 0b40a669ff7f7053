/*
 * Integer reads over ByteReader, with a choice of byte order for 32-bit values.
 */
package com.meldara.communication;

/**
 * Reads of the static-collection file records sent over BLE.
 */
final class ByteHelper {

	public static int readShort(byte[] data, int offset) {
		// Unsigned despite its name: FF FF reads as 65535.
		return ByteReader.toUInt16(data, offset);
	}

	public static int readInt(byte[] data, int offset, boolean bigEndian) {
		if (!bigEndian) {
			// Casts the unsigned value, so FF FF FF FF reads as -1.
			return (int) ByteReader.toUInt32(data, offset);
		}
		// Big-endian: bytes 00 00 01 02 read as 258.
		return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
	}
}
