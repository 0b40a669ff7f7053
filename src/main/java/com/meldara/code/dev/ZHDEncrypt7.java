package com.meldara.code.dev;

public class ZHDEncrypt7 {
	static {
		ZHDCodeBase.initLibrary();
	}
	/**
	 * 算法
	 * @param code 加密的7字符政坤码(ANSI字符)
	 * @param mask 码 8个字节的ANSI字符串，必须和加密时的mask一样
	 * @return 加密后的政坤码(ANSI字符，7个字节)
	 */
	public static native String decrypt21Code(String code,String mask);
}
