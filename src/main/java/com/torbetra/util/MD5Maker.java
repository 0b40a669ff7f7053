/*
 * Computes MD5 digests as lowercase hex text from a string's GB2312 bytes, a whole file, or a byte
 * array. The string and file overloads feed encode(byte[]), which returns null for null bytes, so
 * an unreadable file also gives null.
 */
package com.torbetra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成MD5值的工具类
 */
public class MD5Maker {
	
	public static String encode(String msg) {
		byte[] bmsg = null;
		try {
			// Assumes "GB2312" is a supported charset name; if it is not, bmsg stays null and
			// encode returns null.
			bmsg = msg.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode(bmsg);
	}
	
	public static String encode(File file) {
		byte[] bmsg = null;
		try {
			bmsg = FileHelper.openFile(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encode(bmsg);
	}
	
	public static String encode(byte msg[]) {
		if (msg == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(msg);
			return bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	private static String bytes2Hex(byte[] bts) {
		StringBuffer des = new StringBuffer();
		String tmp = null;

		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			// Masking with 0xFF gives 0–255, and toHexString gives one digit only for 0–15, so
			// those get a leading zero: 0x0A becomes "0a", while -1 becomes "ff". A 16-byte digest
			// makes 32 characters.
			if (bts[i] >= 0 && bts[i]<16) {
				des.append("0");
			}
			des.append(tmp);
		}
		return des.toString();
	}

}
