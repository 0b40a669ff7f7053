/*
 * Produces lowercase hexadecimal MD5 digests: encodeString first encodes the text as GB2312 bytes,
 * md5Hex hashes them, and toHex renders each byte as two digits, giving 32 characters. A null
 * source, an unsupported charset or a missing MD5 algorithm yields null.
 */
package com.meldara.communication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Encoder {

    public static String encodeString(String origin) {
        byte[] bytes = null;
        try {
            bytes = origin.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            CommLogger.logToFile(e, "MD5Maker -> encode");
        }
        return md5Hex(bytes);
    }

    public static String md5Hex(byte[] source) {
        if (source == null)
            return null;

        String hex = null;
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(source);
            byte[] bytes = mdInst.digest();
            hex = toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            CommLogger.logToFile(e, "MD5Maker -> encode");
            return null;
        }

        return hex;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Bytes 0 to 15 get a leading zero, e.g. 0x0A becomes "0a"; masking with 0xFF makes
            // negatives unsigned, so -1 becomes "ff", and every other value already gives two
            // digits.
            if (bytes[i] >= 0 && bytes[i] < 0x10) {
                stringBuffer.append("0");
            }

            stringBuffer.append(Integer.toHexString(0xFF & bytes[i]));
        }

        return stringBuffer.toString();
    }
}
