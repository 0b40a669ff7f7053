/*
 * Builds an upper-case MD5 hex signature from a parameter map. createSign joins each entry as
 * key=value with '&' between entries, in the map's iteration order. It hashes the UTF-8 bytes
 * through MD5Encode, whose helpers turn each digest byte into two lower-case hex digits.
 */
package com.bravinor.store.set.simcard;

import java.security.MessageDigest;
import java.util.Map;

public class SignUtil {

	private final static String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6",

		"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String createSign(Map<String, String> paramsMap){


		StringBuffer sb = new StringBuffer();


		  for (Map.Entry<String, String> entry : paramsMap.entrySet()) { 

			   sb.append(entry.getKey() + "=" + entry.getValue() + "&"); 

			  }       
		  // Drops the trailing '&'. For example, {a=1, b=2} becomes "a=1&b=2&" and then "a=1&b=2".
		  // An empty map leaves the buffer empty, so lastIndexOf returns -1 and substring throws.
		  String temp = sb.substring(0, sb.lastIndexOf("&"));
		  String md5String = MD5Encode(temp, "utf-8").toUpperCase();
		return md5String;


	}

	/**
	* 转换字节数组为16进制字符串
	* @param b 字节数组
	* @return 16进制字符串
	*/
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++){
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	//转换byte到16进制
	private static String byteToHexString(byte b) {
		// Maps a signed byte to the range 0..255. For example, -1 becomes 255, which gives d1=15
		// and d2=15, i.e. "ff".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	* MD5编码
	* @param origin 原始字符串
	* @param charsetname 字符集，为空时使用默认字符集
	* @return 经过MD5加密之后的结果
	*/
	public static String MD5Encode(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (charsetname == null || "".equals(charsetname))
				resultString = byteArrayToHexString(md.digest(resultString
						.getBytes()));
			else
				resultString = byteArrayToHexString(md.digest(resultString
						.getBytes(charsetname)));
		} catch (Exception exception) {
		}
		return resultString;
	}

}
