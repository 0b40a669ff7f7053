/*
 * Builds the fixed-size request bodies sent to the cloud server. Ints and doubles are written with
 * BitConverter, using the same false flag the client uses when reading, and strings become GB2312
 * bytes right-padded to fixed field widths with U.padByteRight. Each method allocates a new array
 * with its own fixed offsets. packLogin also stores the credentials in CloudUser, where
 * CloudClient.relogin reads them back for reconnection. If GB2312 encoding fails, the exception is
 * printed and the partly filled array is returned.
 */
package com.torbetra.cloud;

import com.torbetra.cloud.data.CloudUser;
import com.torbetra.util.BitConverter;
import com.torbetra.util.MD5Maker;
import com.torbetra.util.U;

import java.io.UnsupportedEncodingException;

public class PacketBuilder {

	private static PacketBuilder instance;

	/**
	 * Created lazily on the first call; the builder keeps no state of its own.
	 */
	public static PacketBuilder getInstance() {
		if (instance == null)
			instance = new PacketBuilder();
		return instance;
	}

	public byte[] packInt(int farmid){
		byte[] b = new byte[4];
		byte[] byteFarmId = BitConverter.intTobyteArray(farmid, false);
		System.arraycopy(byteFarmId, 0, b, 0, 4);
		return b;
	}

	public byte[] packLocation(int farmid, double geolongitude,
			double geolatitude, double geoheigth) {
		// Layout: the farm id at 0 to 3, then longitude, latitude and height as 8-byte doubles at
		// 4, 12 and 20, 28 bytes in total.
		byte[] b = new byte[28];
		byte[] byteFarmId = BitConverter.intTobyteArray(farmid, false);
		System.arraycopy(byteFarmId, 0, b, 0, 4);
		byte[] byteLongitude = BitConverter.doubleTobyteArray(geolongitude,
				false);
		System.arraycopy(byteLongitude, 0, b, 4, 8);
		byte[] byteLatitude = BitConverter.doubleTobyteArray(geolatitude, false);
		System.arraycopy(byteLatitude, 0, b, 12, 8);
		byte[] byteHeight = BitConverter.doubleTobyteArray(geoheigth, false);
		System.arraycopy(byteHeight, 0, b, 20, 8);
		return b;
	}

	public byte[] packUploadHeader(int farmId, int parentId, int srcId,
			int filetype, int transmethod, int blocksize, String name) {
		// 274 bytes in total: three ints at 0, 4 and 8, one byte each for file type and transfer
		// method at 12 and 13 (only the low 8 bits of each int survive the cast), block size at 14
		// to 17 and the name at 18 to 273.
		byte[] b = new byte[274];
		try {
			// FileId(4)
			byte[] byteFarmId = BitConverter.intTobyteArray(farmId, false);
			System.arraycopy(byteFarmId, 0, b, 0, 4);
			// ParentId(4)
			byte[] byteParentId = BitConverter.intTobyteArray(parentId, false);
			System.arraycopy(byteParentId, 0, b, 4, 4);
			// SrcId(4)
			byte[] byteSrcId = BitConverter.intTobyteArray(srcId, false);
			System.arraycopy(byteSrcId, 0, b, 8, 4);
			// FileType(1)
			b[12] = (byte) filetype;
			// TransMethod(1)
			b[13] = (byte) transmethod;
			// BlockSize(4)
			byte[] byteBlockSize = BitConverter.intTobyteArray(blocksize,
					false);
			System.arraycopy(byteBlockSize, 0, b, 14, 4);
			// Name(256)
			byte[] byteName = name.getBytes("GB2312");
			// The padded name must hold at least 256 bytes, or the copy below throws an
			// IndexOutOfBoundsException, which the catch does not handle.
			byte[] paddedName = U.padByteRight(byteName, 256);
			System.arraycopy(paddedName, 0, b, 18, 256);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	public byte[] packLogin(int loginmedia, int logintype, String name,
			String psw) {
		// Null is returned when U.isNull rejects either value, before CloudUser is touched.
		if (U.isNull(name))
			return null;
		if (U.isNull(psw))
			return null;
		byte[] b = new byte[66];
		try {
			byte[] byteName = name.getBytes("GB2312");
			// Only the MD5Maker result goes on the wire. The 66 bytes are media at 0, type at 1,
			// the name at 2 to 33 and the digest at 34 to 65.
			String pwrMD5 = MD5Maker.encode(psw);
			byte[] bytePwr = pwrMD5.getBytes("GB2312");
			b[0] = (byte) loginmedia;
			b[1] = (byte) logintype;

			System.arraycopy(U.padByteRight(byteName, 32), 0, b, 2,
					32);
			System.arraycopy(U.padByteRight(bytePwr, 32), 0, b, 34,
					32);
			// The password is kept as given, so relogin can rebuild the same packet later.
			CloudUser.getCloudUser().setLoginMedia(loginmedia);
			CloudUser.getCloudUser().setLoginType(logintype);
			CloudUser.getCloudUser().setUserName(name);
			CloudUser.getCloudUser().setPassWord(psw);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	public byte[] packFarmProj(int fileid, String filename, double radiuslong,
			double radiuswil) {
		if (U.isNull(filename))
			return null;
		// 70 bytes: the id at 0 to 3, a 50-byte name at 4 to 53, then two doubles at 54 and 62.
		byte[] b = new byte[70];
		try {
			byte[] byteFileId = BitConverter.intTobyteArray(fileid, false);
			System.arraycopy(byteFileId, 0, b, 0, 4);

			byte[] byteName = filename.getBytes("GB2312");
			System.arraycopy(U.padByteRight(byteName, 50), 0, b, 4,
					50);

			byte[] radiusLong = BitConverter
					.doubleTobyteArray(radiuslong, false);
			System.arraycopy(radiusLong, 0, b, 54, 8);

			byte[] radiusWil = BitConverter.doubleTobyteArray(radiuswil, false);
			System.arraycopy(radiusWil, 0, b, 62, 8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	public byte[] packNamePair(int fileid, String oldname, String newname) {
		// 50 bytes: the id, then the old and new names in 23-byte fields at 4 and 27, since 4 + 23
		// + 23 = 50.
		byte[] b = new byte[50];
		try {
			byte[] byteFileId = BitConverter.intTobyteArray(fileid, false);
			System.arraycopy(byteFileId, 0, b, 0, 4);

			byte[] srcName = oldname.getBytes("GB2312");
			System.arraycopy(U.padByteRight(srcName, 23), 0, b, 4,
					23);

			byte[] descName = newname.getBytes("GB2312");
			System.arraycopy(U.padByteRight(descName, 23), 0, b, 27,
					23);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	public byte[] emptyPacket() {
		// Returns a new zero-length body on each call, for requests that carry no payload.
		return new byte[0];
	}

	public byte[] emptyRequest() {
		return new byte[0];
	}

}
